/*
 * Keeps the raw config text and its timestamp in PreferencesManager, and rebuilds a Config from
 * that text on every read. getConfigFile returns null while nothing is stored under KEY_DATA, and
 * storedTimeStamp returns whatever save last wrote.
 */
package com.brisalin.config

import com.brisalin.manager.PreferencesManager
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import org.json.JSONObject
import timber.log.Timber

object ConfigDaoImpl: ConfigDao{
    private var KEY_DATA : String = "key_config_info"
    private var KEY_UPDATE_TIMESTAMP : String = "key_update_time"
    private var KEY_CONFIG_ANDROID : String = "android"
    private var KEY_CONFIG_PACKAGE : String = ""



    /**
     * The text is written before the timestamp, so if the first write throws, the old timestamp
     * stays; any exception is only logged.
     */
    override fun save(data: String,timeStamp:Long){
        try {
            PreferencesManager.setData(KEY_DATA,data)
            setStoredTimeStamp(timeStamp)
        }
        catch (e:Exception){
            Timber.e(e.message)
        }
    }

    private fun setStoredTimeStamp(timeStamp: Long) {
        PreferencesManager.setDataLong(KEY_UPDATE_TIMESTAMP,timeStamp)
    }

    override val storedTimeStamp: Long
        get() {
            return PreferencesManager.getLong(KEY_UPDATE_TIMESTAMP)
        }

    // The stored JSON holds one config per app package under the "android" section
    override fun getConfigFile(): Config? {
        val data = PreferencesManager.getString(KEY_DATA)
        // This is set on every call, before the lookup below uses it.
        KEY_CONFIG_PACKAGE = "com.brisalin.royalFilms"
        data?.let {
            val gson = Gson()
            return try {
                // Any step throws if the text is not JSON or a key is missing; the catch then
                // reports to Crashlytics and returns null.
                gson.fromJson(JSONObject(JSONObject(it).getJSONObject(KEY_CONFIG_ANDROID).toString()).getJSONObject(KEY_CONFIG_PACKAGE).toString(),Config::class.java)
            } catch (e: Exception) {
                Crashlytics.logException(e)
                null
            }
        } ?: return null
    }
}
