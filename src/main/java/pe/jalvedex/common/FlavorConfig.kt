/*
 * Holds compile-time settings for the royalfilms build flavor; FlavorConstants compares
 * FLAVOR_NAME to choose flavor-specific behavior.
 */
package pe.jalvedex.common

object  FlavorConfig {
    const val FLAVOR_NAME = "royalfilms"
    const val CINEMA_ID = "30014"
    const val CINEMA_SHORT_ID = "14"
    const val REFERRER = "RoyalFilms"
    const val IS_COMBO_TWO_STEPS = false
    const val SCHEME = "royalfilms"
    const val COUNTRY_CODE = "co"
    const val COUNTRY_NAME = "Colombia"
    const val PLATFORM = "Android"
    const val IS_LARGE_REGION = true
    const val TO_CITY = true
    /**
     * "hh" with "a" gives 12-hour times like "07:30 PM".
     */
    const val DATETIMEFORMAT = "MMM dd, yyyy hh:mm a"
    const val TIMEFORMAT = "hh:mm a"
}
