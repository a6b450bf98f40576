/*
 * Names every known build flavor and offers checks that compare FlavorConfig.FLAVOR_NAME against
 * them, ignoring case. Each check reads only that constant, so results cannot change at runtime;
 * with FLAVOR_NAME set to "royalfilms", isRoyalFilms returns true and every other check returns
 * false.
 */
package pe.jalvedex.common

object FlavorConstants {
    /**
     * Lowercase identifiers; because comparisons ignore case, a FLAVOR_NAME of "RoyalFilms" would
     * still match this one.
     */
    const val ROYALFILMS = "royalfilms"
    const val CINEMARK = "cinemarkperu"
    const val CINEMARKBOLIVIA = "cinemarkbolivia"
    const val CINEMARKCOLOMBIA = "cinemarkcolombia"
    const val CINEMARKECUADOR = "cinemarkecuador"
    const val SUNSTAR = "sunstar"
    const val CINEXT = "cinext"
    const val PROCINAL = "procinal"
    const val PROCINALMEDELLIN = "procinalmedellin"
    const val CINESTARPERU = "cinestarperu"
    const val CINESTARCHILE = "cinestarchile"
    const val SHOWCASE = "showcase"
    const val CINELAND = "cineland"
    const val MULTICINEBOLIVIA = "multicinebolivia"
    const val CINEPAVILION = "cinepavilion"
    const val ATLASCINE = "atlascine"
    const val UVKPERU = "uvkperu"
    const val MOVIETIME = "movietime"
    const val CINESMULTIPLEX = "cinesmultiplex"
    const val VILLAGECINES = "villagecines"
    const val CINEBOX = "cinebox"
    const val CINEMASNICARAGUA = "cinemasnicaragua"
    const val PARAISO = "paraiso"

    /**
     * True for any of the four Cinemark country flavors: Peru, Bolivia, Colombia and Ecuador.
     */
    fun isCinemark():Boolean{
        return FlavorConfig.FLAVOR_NAME.equals(CINEMARK,true) ||
                FlavorConfig.FLAVOR_NAME.equals(CINEMARKBOLIVIA,true) ||
                FlavorConfig.FLAVOR_NAME.equals(CINEMARKCOLOMBIA,true) ||
                FlavorConfig.FLAVOR_NAME.equals(CINEMARKECUADOR,true)
    }

    fun isMultiplex():Boolean{
        return FlavorConfig.FLAVOR_NAME.equals(CINESMULTIPLEX,true)
    }

    fun isProcinal():Boolean{
        return FlavorConfig.FLAVOR_NAME.equals(PROCINAL,true)
    }

    fun isPavilion():Boolean{
        return FlavorConfig.FLAVOR_NAME.equals(CINEPAVILION,true)
    }

    fun isMovietime():Boolean{
        return FlavorConfig.FLAVOR_NAME.equals(MOVIETIME,true)
    }

    fun isCineland(): Boolean {
        return FlavorConfig.FLAVOR_NAME.equals(CINELAND, true)
    }

    fun isVillage(): Boolean {
        return FlavorConfig.FLAVOR_NAME.equals(VILLAGECINES, true)
    }

    fun isShowcase():Boolean{
        return FlavorConfig.FLAVOR_NAME.equals(SHOWCASE,true)
    }

    /**
     * With the current FlavorConfig value, this is the only check that returns true.
     */
    fun isRoyalFilms():Boolean {
        return FlavorConfig.FLAVOR_NAME.equals(ROYALFILMS,true)
    }

    fun isMulticinebolivia(): Boolean {
        return FlavorConfig.FLAVOR_NAME.equals(MULTICINEBOLIVIA, true)
    }
}
