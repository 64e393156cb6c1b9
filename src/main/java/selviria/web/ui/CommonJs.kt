/*
 * One Gson is built once and shared by every bridge object that calls jsonParser.
 */
package selviria.web.ui

import com.google.gson.Gson

/** Shared helpers of the JavaScript bridge objects. */
object CommonJs {
    private val gson = Gson()

    @JvmStatic
    fun jsonParser(): Gson = gson
}
