/*
 * Mutable record for a recommended item, with name, describe, h5_url, an is_free integer,
 * pictures, a star rating, image strings and a location.
 */
package com.mx.welrorio.data

import androidx.annotation.Keep

/**
 * Only went_num lacks a default; star starts at 5, and imgurl is a val, so it cannot change after
 * construction.
 */
@Keep
class RecommendEntity(
    var id: Int = 0,
    var name: String = "",
    var describe: String = "",
    var h5_url: String = "",
    var is_free: Int = 0,
    var images: List<PictureData> = emptyList(),
    var star: Int = 5,
    var went_num: String,
    val imgurl: String = "",
    var imgurl2: String = "",
    var imgurl3: String = "",
    var num: String = "",
    var headUrl: String = "",
    var location: String = ""
){
}
