/*
 * Upper size limits for background and poster images.
 */
package com.jalvedex.util

object Constants {
    val MAX_BACKGROUND_WIDTH = 2000
    val MAX_BACKGROUND_HEIGHT = 1500

    val MAX_POSTER_WIDTH = 1000

}
