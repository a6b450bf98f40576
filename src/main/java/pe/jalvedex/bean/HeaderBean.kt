package pe.jalvedex.bean

/**
 * Request headers shared by the REST calls; toHashMap() gives the ones that are set, under the
 * names sent on the wire and signed by SignatureVersion4.
 */
class HeaderBean {
    var contentType: String? = null
    var acceptLanguage: String? = null
    var userAgent: String? = null
    var appVersion: String? = null
    var fingerprint: String? = null
    var clientIp: String? = null
    var authorization: String? = null
    var xFlDate: String? = null
    var host: String? = null

    fun toHashMap(): HashMap<String, String?> {
        // Only non-null fields are put, so no value in the map is ever null. A HashMap keeps no
        // insertion order, so anyone needing a fixed order must sort the keys.
        val map = HashMap<String, String?>()
        contentType?.let { map["Content-Type"] = it }
        acceptLanguage?.let { map["Accept-Language"] = it }
        userAgent?.let { map["User-Agent"] = it }
        appVersion?.let { map["X-App-Version"] = it }
        fingerprint?.let { map["X-Fingerprint"] = it }
        clientIp?.let { map["X-Client-Ip"] = it }
        authorization?.let { map["Authorization"] = it }
        // This key is written in lowercase, unlike the others; the names are sent exactly as they
        // appear here.
        xFlDate?.let { map["x-fl-date"] = it }
        host?.let { map["Host"] = it }
        return map
    }
}
