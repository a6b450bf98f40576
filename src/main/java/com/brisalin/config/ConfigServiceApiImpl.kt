/*
 * Downloads the config JSON with a single uncached Volley GET and hands its body to the caller as
 * a String. InputStreamVolleyRequest delivers the raw bytes, and getConfigFile turns them into
 * text and queues the request on TlsUtil's queue.
 */
package com.brisalin.config

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.brisalin.util.TlsUtil

object ConfigServiceApiImpl: ConfigServiceApi {

    override fun getConfigFile(context: Context, callback: (result: String) -> Unit, error: (error: String) -> Unit) {
        val params: HashMap<String,String> = HashMap()

        InputStreamVolleyRequest(Request.Method.GET,"https://www.config-host.example/app/settings/v1/whitelabel.json",
            Response.Listener {
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                callback(String(it))
            },
            Response.ErrorListener {
                // Every failure reaches error with an empty string; the VolleyError itself is not
                // passed on.
                error("")
            },
            params).apply {
                // A 10 s timeout, zero retries and a backoff multiplier of 1 mean one attempt
                // only.
                retryPolicy = DefaultRetryPolicy(10000, 0, 1f)
                TlsUtil.getRequestQueue(context.applicationContext).add(this)
            }

    }

    private class InputStreamVolleyRequest(method: Int, mUrl: String, private val mListener: Response.Listener<ByteArray>,
                                   errorListener: Response.ErrorListener, params: HashMap<String, String>) :
        Request<ByteArray>(method, mUrl, errorListener) {

        /**
         * Filled in parseNetworkResponse and stays empty until a response is parsed.
         */
        var responseHeaders: Map<String, String> = HashMap()
        val mParams: Map<String, String>

        override fun deliverResponse(response: ByteArray) {
            mListener.onResponse(response)
        }

        override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
            this.responseHeaders = response.headers
            // Body bytes are passed on as received, and cache headers are still parsed although
            // init turns caching off.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
        }

        init {
            // Turning off Volley's response cache makes every call go to the network.
            setShouldCache(false)
            mParams = params
        }
    }
}
