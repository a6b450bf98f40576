/*
 * Settings Gson builds from one package's JSON entry: URLs, domains, update notices, three Boolean
 * switches.
 */
package com.brisalin.config

data class Config(val app_update_data: AppUpdateData, val trustedDomains:ArrayList<String>,val loginUrl:String,val signUpUrl:String,
                  val jwplayerEnabled:Boolean,val evalTimeEnabled:Boolean,val signingApiEnabled:Boolean)
