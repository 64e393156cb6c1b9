/*
 * A non-cancelable dialog fragment with a close button and a continue button, styled with
 * DialogCommon. Both buttons dismiss the dialog. Only close then runs cancelCallback, which
 * VipActivity sets to finish itself, while continue leaves the user on the current screen.
 */
package com.mx.welrorio.mine.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.mx.welrorio.mine.R
import androidx.fragment.app.DialogFragment
import timber.log.Timber

class RetainDialog : DialogFragment() {

    companion object {

        const val TAG = "CommonDialog"

        fun newInstance(): RetainDialog {
            return RetainDialog()
        }
    }

    private var iv_continue: AppCompatImageView? = null
    private var iv_close: AppCompatImageView? = null

    var sureCallBack: () -> Unit = {}
    var cancelCallback: () -> Unit = {}

    var decorView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back-press and outside-tap dismissal are off, so the two buttons are the only way to
        // close the dialog.
        isCancelable = false

        // Logged under TAG from onCreateView.
        Timber.tag(TAG).d("onViewCreated")
        val root = inflater.inflate(R.layout.dialog_retain, container, false)

        iv_close = root.findViewById(R.id.iv_close)
        iv_continue = root.findViewById(R.id.iv_continue)
        iv_close?.setOnClickListener {
            // The dialog is dismissed first, with state loss allowed, so cancelCallback can finish
            // the host without the dismiss transaction failing after the host's state is saved.
            dismissAllowingStateLoss()
            cancelCallback()
        }
        iv_continue?.setOnClickListener {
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
