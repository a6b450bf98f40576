/*
 * Pairs the recomended and forced AppUpdate entries carried inside Config.
 */
package com.brisalin.config

data class AppUpdateData(val recomended:AppUpdate,val forced:AppUpdate)
