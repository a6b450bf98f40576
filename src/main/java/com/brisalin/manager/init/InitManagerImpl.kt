package com.brisalin.manager.init

import android.content.Context
import com.brisalin.config.ConfigDaoImpl
import com.brisalin.config.ConfigServiceApiImpl
import com.brisalin.manager.PreferencesManager
import com.brisalin.user.UserController
import org.json.JSONObject
import pe.jalvedex.common.data.service.FandangoRequest
import pe.jalvedex.movil.Configuracion

/**
 * Hands out the managers that keep the app in step with the server at start: the config file and
 * the difference between the server clock and the device clock.
 */
object InitManagerImpl {
    val configManager = ConfigManager()
    val evalTimeManager = EvalTimeManager()

    class ConfigManager {
        /**
         * Downloads the config file and stores it; the callback runs when the request ends, with
         * the stored copy left as it was when the download fails.
         */
        fun synchronizeConfigFile(context: Context, callback: () -> Unit) {
            ConfigServiceApiImpl.getConfigFile(context, { data ->
                ConfigDaoImpl.save(data, System.currentTimeMillis())
                // The time check runs only when the config just saved enables it. It is not
                // awaited, so the callback runs before the server time arrives.
                if (ConfigDaoImpl.getConfigFile()?.evalTimeEnabled == true) {
                    evalTimeManager.synchronizeTime(context)
                }
                callback()
            }, {
                callback()
            })
        }
    }

    class EvalTimeManager {
        /**
         * Asks the server for its time (in milliseconds) and keeps how far it is from this device.
         */
        fun synchronizeTime(context: Context) {
            UserController.getInstance().getEvalTime(context, Configuracion.getHeaderBean(context),
                object : UserController.AppInitListener {
                    override fun onAppInitCompleted(jsonObject: JSONObject) {
                        val serverTime = jsonObject.optLong(FandangoRequest.TAG_TIME_STAMP, 0L)
                        // A missing or zero time leaves the last stored difference in place.
                        if (serverTime > 0) {
                            // For example, a server time of 1,000,500 against a device time of
                            // 1,000,000 stores 500. A positive value means the server is ahead.
                            PreferencesManager.setDataLong(PreferencesManager.TAG_TIME_STAMP_DIFF,
                                serverTime - System.currentTimeMillis())
                        }
                    }

                    // On an error nothing is stored, so the previous difference stays in use.
                    override fun onError() {
                    }
                })
        }

        fun getTimestampDiff(): Long = PreferencesManager.getLong(PreferencesManager.TAG_TIME_STAMP_DIFF)
    }
}
