/*
 * Wraps a price option whose supersaver and selected flags can change after creation.
 */
package com.brisalin.pay.bean

class PriceItemMovieTime {

    data class ViewModel(val id: String, val name: String,
                         var isSupersaver: Boolean,
                         var isSelected: Boolean)
}
