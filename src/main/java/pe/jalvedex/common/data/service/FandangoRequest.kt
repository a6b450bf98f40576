package pe.jalvedex.common.data.service

import android.util.Base64

import com.brisalin.manager.init.InitManagerImpl

import java.net.MalformedURLException
import java.net.URL
import java.util.Date

import pe.jalvedex.bean.HeaderBean
import pe.jalvedex.common.data.service.volley.signApi.SignatureVersion4
import pe.jalvedex.common.util.FandangoUtil

import timber.log.Timber

object FandangoRequest {
    const val CONTENT_TYPE_APP_JSON = "application/json"
    const val CONTENT_TYPE_WWW_FORM = "application/x-www-form-urlencoded"
    const val TAG_TIME_STAMP = "timestamp"
    const val SHORT_CACHE_EXPIRY = 1 * 60 * 1000
    const val MEDIUM_CACHE_EXPIRY = SHORT_CACHE_EXPIRY * 5
    const val LONG_CACHE_EXPIRY = MEDIUM_CACHE_EXPIRY * 2
    const val DEFAULT_TIMEOUT = 1 * 60 * 1000

    /**
     * Sign request for Header
     *
     * @param urlString Url that are requesting
     * @param method Method of the request
     * @param header headers that you would like to pass
     * @param body body data in bytes
     */
    @JvmStatic
    fun signRequest(urlString: String, method: String, header: HeaderBean?, body: ByteArray?) {
        // A null header falls back to a fresh HeaderBean that is signed and then discarded, so
        // callers must pass their own bean to receive the result.
        val headersSign = header ?: HeaderBean()
        // An existing authorization value is never overwritten, so signing an already signed or
        // Basic-authorized header does nothing.
        if (headersSign.authorization != null) {
            return
        }
        // The server clock offset is added so the signed date follows server time rather than the
        // device clock.
        val timestamp =
            InitManagerImpl.evalTimeManager.getTimestampDiff() + System.currentTimeMillis()
        headersSign.xFlDate = FandangoUtil.getDateFormatISO8601Basic(Date(timestamp))

        // On a malformed URL the host stays unset and signing still proceeds; SignatureVersion4
        // will then throw when it parses the same URL.
        try {
            headersSign.host = URL(urlString).host
        } catch (e: MalformedURLException) {
            Timber.e(e.message)
        }

        // The date and host must be set before this point because toHashMap() is read here and
        // those values become signed headers.
        val signatureV4 = SignatureVersion4(
            urlString,
            method,
            headersSign.toHashMap(),
            body
        )

        headersSign.authorization = signatureV4.authorizationHeader
    }

    /**
     * Sets basic authorization on the header if it has none
     *
     * @param header headers that you would like to pass
     */
    @JvmStatic
    fun unSignRequest(header: HeaderBean?) {
        val headersSign = header ?: HeaderBean()

        if (headersSign.authorization != null) {
            return
        }

        // Credentials come from the native library loaded in init, joined as user:password before
        // Base64 encoding.
        val auth = String.format("%s:%s", getAuthUser(), getAuthPassword())
        headersSign.authorization =
            "Basic " + Base64.encodeToString(auth.toByteArray(), Base64.NO_WRAP)
    }

    external fun getAuthUser(): String
    external fun getAuthPassword(): String

    init {
        System.loadLibrary("native-lib")
    }
}
