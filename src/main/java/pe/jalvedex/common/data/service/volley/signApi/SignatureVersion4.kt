/*
 * Computes an HMAC-SHA256 Authorization header value for one request. authorizationHeader combines
 * signedHeaders and signature. signature is an HMAC of stringToSign, keyed by signingKey, and
 * stringToSign contains a SHA-256 of canonicalRequest. Every property is recomputed on each read
 * from the current header map, so that map must already hold the date header and other signed
 * headers before authorizationHeader is read.
 */
package pe.jalvedex.common.data.service.volley.signApi

import com.google.common.base.Joiner

import java.net.URI
import java.net.URL
import java.net.URLEncoder

import org.apache.http.NameValuePair
import org.apache.http.client.utils.URLEncodedUtils

import pe.jalvedex.common.util.HASH

import timber.log.Timber

class SignatureVersion4(
    val urlString: String = "",
    val method: String = "",
    val header: HashMap<String, String?> = HashMap(),
    val body: ByteArray?
) {

    /**
     * Example shape: "HMAC-SHA256 Credential=<apiKey>, SignedHeaders=host;x-fl-date,
     * Signature=<signature>".
     */
    val authorizationHeader: String
        get() {
            val builder = StringBuilder()
            builder.append("HMAC-SHA256").append(" ")
            builder.append("Credential=").append(getApiKey()).append(", ")
            builder.append("SignedHeaders=").append(signedHeaders).append(", ")
            builder.append("Signature=").append(signature)

            return builder.toString()
        }

    val signature: String
        get() {
            return HASH.createHmac(signingKey, stringToSign)
        }

    /**
     * The lookup uses the map's keys exactly as given, so the key must be the lowercase
     * "x-fl-date". A missing date yields "", which is still signed.
     */
    val headerDate: String
        get() {
            return header[SignatureVersion4.headerDate] ?: ""
        }

    /**
     * Four newline-separated lines: algorithm, date, API key, and the hash returned by
     * canonicalRequest, with no trailing newline.
     */
    val stringToSign: String
        get() {
            val builder = StringBuilder()
            builder.append("HMAC-SHA256").append("\n")
            builder.append(headerDate).append("\n")
            builder.append(getApiKey()).append("\n")

            builder.append(canonicalRequest)

            return builder.toString()
        }

    /**
     * Lines in order: method, path, query, one "name:value" line per header, signed header names,
     * then the body hash. The SHA-256 of this text is returned.
     */
    val canonicalRequest: String
        get() {
            val builder = StringBuilder()
            builder.append(method.toUpperCase()).append('\n')
            val uri = URL(urlString)
            val path = uri.path
            builder.append(if (path.isEmpty()) "/" else uri.path).append('\n')

            val queryPairs = URLEncodedUtils.parse(URI(urlString), "UTF-8")
            // Names are encoded, then sorted by natural String order. For example, ?b=2&a=1&a=3
            // gives "a=1&b=2".
            val queryParameterPairs =
                queryPairs.groupByTo(LinkedHashMap()) { URLEncoder.encode(it.name, "UTF-8") }.toSortedMap()

            // Only the first value of each query parameter is signed
            val queryParameters = LinkedHashMap<String, String>()
            for ((key, value) in queryParameterPairs) {
                val encodedParam = value.map {
                    // A null or blank value becomes empty, so ?x= signs as "x=".
                    if (!it.value.isNullOrBlank()) URLEncoder.encode(it.value, "UTF-8") else ""
                }.first()
                queryParameters.put(key, encodedParam)
            }

            if (queryParameters.isNotEmpty()) {
                builder.append(Joiner.on("&").withKeyValueSeparator("=")
                    .join(queryParameters))
            } else {
                builder.append("")
            }

            builder.append('\n')

            val headerParams = LinkedHashMap<String, String?>()

            // Lowercasing can merge keys that differ only in case; the one iterated later wins.
            for ((key, value) in header) {
                headerParams[key.toLowerCase()] = value
            }

            // content-type is left out here and in signedHeaders; both filters must stay
            // identical, or the signed names will not match the signed lines.
            val copyFilterHeaders = headerParams.filterKeys {
                it != "content-type"
            }

            val sortedHeaderParams = copyFilterHeaders.toSortedMap()

            val headersSorted = LinkedHashMap<String, String>()
            for ((key, value) in sortedHeaderParams) {
                val formattedHeaderValue = if (!value.isNullOrBlank()) {
                    // Runs of whitespace become one space, and the ends are trimmed.
                    value.replace(Regex("\\s+"), " ").trim()
                } else ""
                headersSorted[key] = formattedHeaderValue
            }

            builder.append(Joiner.on('\n').withKeyValueSeparator(":").join(headersSorted))
            builder.append('\n')
            builder.append(signedHeaders)
            builder.append('\n')

            // A null body is hashed as an empty byte array.
            val requestPayload = HASH.sha256(body ?: ByteArray(0))
            builder.append(requestPayload)

            Timber.d(builder.toString())

            return HASH.sha256(builder.toString())
        }

    val signedHeaders: String
        get() {

            val headerParams = LinkedHashMap<String, String?>()

            for ((key, value) in header) {
                headerParams[key.toLowerCase()] = value
            }

            val copyFilterHeaders = headerParams.filterKeys {
                it != "content-type"
            }

            val sortedHeaderParams = copyFilterHeaders.toSortedMap()

            return Joiner.on(";").join(sortedHeaderParams.keys.toMutableList())
        }

    external fun getSecretKey(): String
    external fun getApiKey(): String

    // Chains HMACs of the secret key over the date, the service and the request terminator
    val signingKey: String
        get() {
            val secretKey = getSecretKey()

            // Each HMAC result keys the next one. Changing this order or the two literals changes
            // every signature.
            val hashDate = HASH.createHmac(secretKey, headerDate)
            val hashRegion = HASH.createHmac(hashDate, "rest")
            return HASH.createHmac(hashRegion, "fanlat4_request")
        }

    companion object {
        val headerDate: String = "x-fl-date"

        init {
            // Loads the native library behind getSecretKey and getApiKey before any instance uses
            // them.
            System.loadLibrary("native-lib")
        }
    }

}
