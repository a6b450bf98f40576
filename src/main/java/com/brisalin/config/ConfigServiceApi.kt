package com.brisalin.config

import android.content.Context

interface ConfigServiceApi {
    /**
     * Exactly one of the two callbacks runs per request.
     */
    fun getConfigFile(context: Context, callback: (result: String)->Unit, error: (error: String)->Unit)
}
