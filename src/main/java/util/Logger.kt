/*
 * Debug, info and verbose output depend on enabled, which setup sets; errors are always written.
 * tag and channel return the same object and change nothing, so each message goes under the tag
 * passed in, or Logger.
 */
package util

import android.util.Log

/** The app's one logger; debug output only while [enabled]. */
object Logger {
    private const val TAG = "Logger"

    @JvmField
    var enabled: Boolean = false

    val instance: Logger get() = this

    @JvmStatic
    fun setup(debug: Boolean) {
        enabled = debug
    }

    @JvmStatic
    fun log(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    @JvmStatic
    fun logError(t: Throwable) {
        Log.e(TAG, t.toString(), t)
    }

    fun print(msg: String) = log(msg)

    fun info(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    fun trace(tag: String, msg: String) {
        if (enabled) Log.v(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun tag(tag: String): Logger = this

    fun channel(name: String): Logger = this
}
