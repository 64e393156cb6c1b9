/*
 * Data class wrapping a list of IconEntityItem; two instances are equal when their lists match
 * element by element.
 */
package com.mx.welrorio.data

data class IconEntity(
    val list: List<IconEntityItem>
)
