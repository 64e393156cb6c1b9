/*
 * Holds two poi id strings and a latitude/longitude pair; all four have defaults, so it can be
 * built with no arguments.
 */
package com.mx.welrorio.data

import androidx.annotation.Keep

@Keep
class SearchBean(
    var poiFieId: String = "",
    var poiValueId: String = "",
    var poiLat: Double = 0.0,
    var poiLong: Double = 0.0
)
