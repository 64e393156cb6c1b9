/*
 * Wraps a server answer: the code comes from error_code and the payload from data, and both are
 * null when absent.
 */
package asytime

import com.google.gson.annotations.SerializedName

class ApiResult<T>(
    @SerializedName("error_code") val code: Int?,
    val data: T?
)
