/*
 * Data class wrapping a list of TabEntityItem in its data field.
 */
package com.mx.welrorio.data

data class TabEntity(
    val data: List<TabEntityItem>
)
