package com.mx.welrorio.data

/**
 * Every field has a default except went_num, so each caller must pass went_num.
 */
class HotSpotEntity(
    var id: Int = 0,
    var name: String = "",
    var describe: String = "",
    var images: List<String> = emptyList(),
    var went_num: String

)
