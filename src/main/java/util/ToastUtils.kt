/*
 * Every show variant ends in one short Toast, so showWarning and showMessage look the same as
 * show; the instance method only forwards to the companion.
 */
package util

import android.content.Context
import android.widget.Toast

class ToastUtils {
    /** For Java callers holding [INSTANCE]. */
    fun show(ctx: Context, msg: String) = Companion.show(ctx, msg)

    companion object {
        @JvmField
        val INSTANCE = ToastUtils()

        fun show(ctx: Context, msg: String) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }

        fun showWarning(ctx: Context, msg: String) = show(ctx, msg)

        fun showMessage(ctx: Context, msg: String) = show(ctx, msg)
    }
}
