/*
 * Holds a type string, a map scale, and coordinates as doubles rather than strings.
 */
package com.mx.welrorio.data

import androidx.annotation.Keep

@Keep
class MapScaleData(
    var type: String,
    var scale: Float,
    var longitude: Double,
    var latitude: Double
){

}
