/*
 * Holds longitude and latitude as strings, plus a map scale that defaults to 15.
 */
package com.mx.welrorio.data

import androidx.annotation.Keep

@Keep
class LocationData(
    var longitude: String,
    var latitude: String,
    var scale: Float = 15f
)
