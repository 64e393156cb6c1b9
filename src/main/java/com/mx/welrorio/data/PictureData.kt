/*
 * Holds a single url string; @Keep stops code shrinking from removing the class.
 */
package com.mx.welrorio.data

import androidx.annotation.Keep

@Keep
class PictureData(
    var url: String
)
