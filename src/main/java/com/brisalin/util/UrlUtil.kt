/*
 * Checks whether a URL's host equals, or is a subdomain of, any entry in the loaded config's
 * trustedDomains, returning false when no config loads or nothing matches.
 */
package com.brisalin.util

import android.net.Uri
import com.brisalin.config.ConfigDaoImpl

object UrlUtil {

    fun validateHost(url: String): Boolean {
        ConfigDaoImpl.getConfigFile()?.apply {
            val uri = Uri.parse(url)
            val host = uri.host
            trustedDomains.forEach { domain ->
                val suffix = if (domain.startsWith(".")) domain else ".$domain"
                // For entry "example.com", "api.example.com" passes; "badexample.com" fails.
                if (host == domain || host?.endsWith(suffix) == true) {
                    return true
                }
            }
        }
        return false
    }
}
