/*
 * Stores raw config text with a timestamp and reads it back as Config.
 */
package com.brisalin.config

interface ConfigDao {

    fun save(data: String, timeStamp: Long)

    fun getConfigFile(): Config?

    val storedTimeStamp: Long
}
