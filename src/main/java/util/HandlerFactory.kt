/*
 * Each call starts a new HandlerThread, which keeps running until its looper is quit.
 */
package util

import android.os.Handler
import android.os.HandlerThread

object HandlerFactory {
    /** A handler running [callback] on its own thread named [name]. */
    @JvmStatic
    fun create(name: String, callback: Handler.Callback): Handler {
        val thread = HandlerThread(name)
        thread.start()
        return Handler(thread.looper, callback)
    }
}
