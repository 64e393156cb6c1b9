/*
 * Wraps a view in a white rounded card and shows it at once; because Back and outside taps cannot
 * cancel it, the caller must keep the returned Dialog to close it.
 */
package util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.mx.welrorio.R

object DialogUtil {
    /** Shows [view] in a non-cancelable dialog with a white rounded background. */
    fun showRoundDialog(context: Context, view: View): Dialog {
        view.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            // 12dp converted to pixels, e.g. 36 px at density 3.
            cornerRadius = 12 * context.resources.displayMetrics.density
        }
        val dialog = Dialog(context, R.style.DialogCommon)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }
}
