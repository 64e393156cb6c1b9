/*
 * A non-cancelable confirmation dialog fragment with two image buttons, styled with DialogCommon.
 * Both buttons dismiss it, and only the confirm button then runs sureCallBack, which the host
 * assigns before showing the dialog.
 */
package com.mx.welrorio.mine.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.mx.welrorio.mine.R
import androidx.fragment.app.DialogFragment

class ConfirmDialog : DialogFragment() {

    companion object {

        const val TAG = "CommonDialog"

        fun create(): ConfirmDialog {
            return ConfirmDialog()
        }
    }

    private var confirmButton: AppCompatImageView? = null
    private var cancelButton: AppCompatImageView? = null

    /**
     * The defaults are no-ops, so a callback that is never assigned does nothing.
     */
    var sureCallBack: () -> Unit = {}
    var cancelCallback: () -> Unit = {}

    var decorView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back presses and outside taps are ignored, so the dialog closes only through its
        // buttons.
        isCancelable = false
        val root = inflater.inflate(R.layout.dialog_confirm, container, false)

        cancelButton = root.findViewById(R.id.cancel)
        confirmButton = root.findViewById(R.id.confirm)
        confirmButton?.setOnClickListener {
            // The dialog is dismissed before the callback runs. State loss is allowed so the
            // dismissal does not throw if the host's state is already saved.
            dismissAllowingStateLoss()
            sureCallBack()
        }
        cancelButton?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.DialogCommon)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        decorView = null
    }

}
