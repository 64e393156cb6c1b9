/*
 * Data class whose id and class_id are fixed after construction while the other fields stay
 * writable.
 */
package com.mx.welrorio.data

/**
 * No field has a default, so every value must be supplied.
 */
data class IconEntityItem(
    val id: Int,
    val class_id: Int,
    var name: String,
    var preface: String,
    var pic: String,
    var hit: Long,
    var duration: String,
    var taglist: String,
    var url: String
)
