/*
 * Wraps a payload of any type T together with an integer error code and a message string.
 */
package com.mx.welrorio.data

class HomeResult<T>(
    var error_code: Int,
    var error_message: String,
    var data: T
)
