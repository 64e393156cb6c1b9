/*
 * Immutable data class holding a boolean state, an integer set_time and a list of no_init strings.
 */
package com.mx.welrorio.data

data class HwStateEntity(
    val state: Boolean,
    val set_time: Int,
    val no_init: ArrayList<String>
)
