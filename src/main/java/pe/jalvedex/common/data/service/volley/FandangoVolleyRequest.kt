/*
 * Builds a Volley RequestQueue. On devices below Lollipop it first asks Google Play services to
 * update the security provider, then tries a queue whose HurlStack uses TLSSocketFactory. If
 * creating that socket factory throws, or the device is Lollipop or newer, it returns Volley's
 * default queue. A new queue is created on every call.
 */
package pe.jalvedex.common.data.service.volley

import android.content.Context
import android.content.Intent
import android.os.Build

import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.jalvedex.util.TLSSocketFactory

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import timber.log.Timber

object FandangoVolleyRequest {

    /**
     * Returns the corresponding RequestQueue with TLS added to compile with the service platform
     *
     * @param context Context of the App.
     * @return RequestQueue
     */
    @JvmStatic
    fun getRequestQueue(context: Context): RequestQueue {
        var requestQueue: RequestQueue
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // This call returns at once and does not wait for the install, so the queue below
                // is built whether or not the install has finished or failed.
                ProviderInstaller.installIfNeededAsync(
                    context,
                    object : ProviderInstaller.ProviderInstallListener {
                        override fun onProviderInstalled() {

                        }

                        override fun onProviderInstallFailed(
                            errorCode: Int,
                            recoveryIntent: Intent
                        ) {
                            // When the install fails, the error code is logged and Play services
                            // shows its own error notification for that code.
                            Timber.e("Error code $errorCode")
                            val apiGoogle = GoogleApiAvailability.getInstance()
                            apiGoogle.showErrorNotification(context, errorCode)
                        }
                    })
            } catch (e: Exception) {
                Timber.e(e.message)
            }

            try {
                // The null first argument means no URL rewriter; only the socket factory changes
                // from the default stack.
                requestQueue = Volley.newRequestQueue(context, HurlStack(null, TLSSocketFactory()))
                return requestQueue
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
        // Reached on Lollipop and newer, and on older devices when TLSSocketFactory threw
        // KeyManagementException or NoSuchAlgorithmException.
        requestQueue = Volley.newRequestQueue(context)
        return requestQueue
    }
}
