/*
 * Both buttons report through dialogCallback, which is read at click time, so it may be set any
 * time before a tap; with none set, a tap on "open VIP" still navigates but nothing is reported.
 */
package com.mx.welrorio.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.welrorio.R

/**
 * Asks a leaving non-SVIP user to stay for VIP. Close answers 0 to the callback; "open VIP" opens the
 * VIP page (from = source) and answers 1.
 */
class RetainVipPop(private val source: Int) : DialogFragment() {
    private var dialogCallback: ((Int) -> Unit)? = null

    fun setDialogCallback(callback: (Int) -> Unit) {
        dialogCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.pop_retain_vip, container, false)
        // Close only reports 0; it does not dismiss the dialog, which is left to the callback's
        // owner.
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dialogCallback?.invoke(0) }
        view.findViewById<View>(R.id.iv_continue).setOnClickListener {
            // The source number travels as a string extra, e.g. source 3 becomes "3";
            // requireActivity throws if the dialog is no longer attached.
            ARouter.getInstance().build("/module_mine/vip").withString("from", "$source").navigation(requireActivity())
            dialogCallback?.invoke(1)
        }
        return view
    }
}
