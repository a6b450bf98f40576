/*
 * Holds one update notice: a message text and its version string.
 */
package com.brisalin.config

data class AppUpdate(val msg:String,val version:String)
