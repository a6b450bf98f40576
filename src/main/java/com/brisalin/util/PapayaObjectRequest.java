/*
 * A Volley JSON request that sends caller-supplied headers and hands either the parsed JSON body
 * or a wrapped error to one PapayaRequestCallback. Its retry policy makes a single attempt with
 * the given timeout in milliseconds, and setTimeOut replaces that policy with the same shape. When
 * setCacheExpiry has set a nonzero value, parseNetworkResponse decodes the body itself. It then
 * rewrites the cache entry so Volley's cache keeps the result for that many milliseconds from the
 * time of the response.
 */
package com.brisalin.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;

public class PapayaObjectRequest extends JsonObjectRequest {
    public interface PapayaRequestCallback<T> {
        void onCompleted(T result);
        void onError(PapayaError error);
    }

    /**
     * When non-null, these replace the default headers entirely in getHeaders; null falls back to
     * the parent's headers.
     */
    final HashMap<String, String> headers;

    /**
     * Zero means the parent's parsing and the server's cache headers are used as they are; any
     * other value is a client-side lifetime in milliseconds.
     */
    private int cacheExpiry = 0;
    private int customTimeOut = 0;


    public PapayaObjectRequest(String url,
                               JSONObject body,
                               HashMap<String, String> headers,
                               int timeout,
                               final PapayaRequestCallback papayaRequestCallback) {

        super(url,
              body,
              new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {
                      papayaRequestCallback.onCompleted(response);
                  }
              },
              new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                      // Every Volley failure, whatever its kind, is wrapped in a PapayaError
                      // before it reaches the callback.
                      PapayaError papayaError = new PapayaError(error);
                      papayaRequestCallback.onError(papayaError);
                  }
              });

        this.headers = headers;

        // Zero retries means one attempt that fails once timeout milliseconds pass without a
        // response.
        setCustomRetryPolicy(timeout);
    }

    public PapayaObjectRequest(String url,
                               JSONObject body,
                               HashMap<String, String> headers,
                               final PapayaRequestCallback papayaRequestCallback) {

        // The default timeout is 60 * 1000 = 60000 ms.
        this(url, body, headers, 60 * 1000, papayaRequestCallback);
    }

    /**
     * Passing some request headers
     * */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            return headers;
        }else{
            return super.getHeaders();
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (cacheExpiry == 0) {
            return super.parseNetworkResponse(response);
        } else {
            try {
                // The body is decoded with the charset from the response headers, or
                // PROTOCOL_CHARSET if none is given.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONObject(jsonString), enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
            } catch (Exception e) {
                e.printStackTrace();
                // On a charset or JSON failure the parent's parse is used instead, which applies
                // no client cache override.
                return super.parseNetworkResponse(response);
            }
        }
    }

    public void setCacheExpiry(int cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }

    public void setTimeOut(int timeOut) {
        setCustomRetryPolicy(timeOut);
    }

    private void setCustomRetryPolicy(int timeout) {
        setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private Cache.Entry enforceClientCaching(Cache.Entry cacheEntry, NetworkResponse response) {
        // Only an override of getClientCacheExpiry can yield null here, and then the parsed entry
        // is kept unchanged.
        if (getClientCacheExpiry() == null) {
            return cacheEntry;
        }

        long now = System.currentTimeMillis();

        // A null entry from parseCacheHeaders gets a new entry built from the raw response, so the
        // response is still cached.
        if (cacheEntry == null) {
            cacheEntry = new Cache.Entry();
            cacheEntry.data = response.data;
            cacheEntry.etag = response.headers.get("ETag");
            // Example: with cacheExpiry 30000 and now 1000, softTtl and ttl both become 31000, so
            // the entry is fresh for 30 seconds and then expires outright.
            cacheEntry.softTtl = now + getClientCacheExpiry();
            cacheEntry.ttl = cacheEntry.softTtl;
            cacheEntry.serverDate = now;
            cacheEntry.responseHeaders = response.headers;
        } else if (cacheEntry.isExpired()) {
            cacheEntry.softTtl = now + getClientCacheExpiry();
            cacheEntry.ttl = cacheEntry.softTtl;
        }

        return cacheEntry;
    }

    /**
     * Autoboxes cacheExpiry; protected so a subclass can supply another lifetime.
     */
    protected Integer getClientCacheExpiry() {
        return cacheExpiry;
    }

}
