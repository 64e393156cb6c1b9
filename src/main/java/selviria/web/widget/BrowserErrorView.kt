/*
 * A centred text view that sets its page-error message on creation, whether it is built in code or
 * inflated from XML.
 */
package selviria.web.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.mx.welrorio.R

/** Shown in place of a page whose own url failed to load; the page retries on a tap. */
class BrowserErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setText(R.string.tip_page_error)
    }
}
