/*
 * Shows an agreement dialog that cannot be dismissed and reports each tap to its owner through an
 * integer callback. onCreate inflates the layout and blocks dismissal by the back key or an
 * outside touch. It then wires the four views to handlers, and each handler passes one fixed code.
 */
package com.mx.welrorio.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.mx.welrorio.mine.R

/**
 * 用户协议对话框
 */
class UserAgreementDialogNew(context: Context, themeResId:Int)
    : Dialog(context, themeResId) {

    private val tag = "UserAgreementDialogNew"
    /**
     * Receives 1 for user agreement, 2 for privacy policy, 3 for agree and 4 for not agree, and
     * does nothing until the owner replaces it.
     */
    var callback: (Int) -> Unit = {}

    /**
     * 实例化点击事件
     */
    private fun instanceEvent() {
        findViewById<TextView>(R.id.tv_not_agree).setOnClickListener{ onNotAgreeClick(it) }
        findViewById<AppCompatButton>(R.id.btnAgreeMsg1).setOnClickListener{ onAgreeClick(it) }
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener{ onUserAgreementClick(it) }
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener{ onPrivacyPolicyClick(it) }
    }

    private fun onNotAgreeClick(view: View) {
        callback(4)
    }
    private fun onAgreeClick(view: View) {
        callback(3)
    }
    private fun onUserAgreementClick(view: View) {
        callback(1)
    }
    private fun onPrivacyPolicyClick(view: View) {
        callback(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_agreement_new)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Must run after setContentView, because the views it looks up exist only once the layout
        // is inflated.
        instanceEvent()
    }

}
