/*
 * Gates the splash screen behind a one-time user agreement dialog, remembered through the MMKV
 * flag "isShowedUserAgreement". initView first records the privacy-consent state, waiting on
 * PrivacyEvents.agreePrivacy when Constants requires it, and then calls showUserAgreementIfNeeded.
 * Acceptance, or an earlier acceptance, leads to proceedToNextPage. That method waits for a token
 * or a requested id and then uses jumpAfterDelay to post navigation to the main page. A refusal
 * goes through an un-agree dialog that either returns to the agreement dialog or finishes the
 * activity.
 */
package com.mx.welrorio.component

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView

import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.common.BaseApplication
import com.mx.common.FullScreenBaseActivity
import com.mx.common.configs.Constants
import com.mx.welrorio.R
import com.mx.welrorio.dialog.UserAgreementDialogNew
import com.tencent.mmkv.MMKV

import util.ToastUtils

import app.config.H5Urls

import event.PrivacyEvents

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import device.DeviceInfo
import sdk.SplashHelper

import util.DialogUtil
import util.Logger

class SplashActivity : FullScreenBaseActivity<BaseViewModel>() {

    /**
     * Assigned only in the else branch of showUserAgreementIfNeeded, and every reader is reached
     * through that dialog's callback, so it is set before use.
     */
    private lateinit var userProtocolDialog: UserAgreementDialogNew
    /**
     * Created by showUnAgreeDialog on the first refusal and reused with show() on later refusals.
     */
    var unAgreeDialog: Dialog? = null
    /**
     * Holds the pending delayed jump, and onDestroy clears it.
     */
    private val handler = Handler()

    private fun openPrivacyPage() {
        val url = H5Urls.userPageUrl
        ARouter.getInstance()
            .build("/app/secrets")
            .withString("url", url)
            .navigation()
    }

    /**
     * Order matters: the flag is stored first so later launches skip the dialog, then the dialog
     * is dismissed, the SDK initialized and navigation started.
     */
    private fun onUserAgreed() {
        val mmkv = MMKV.defaultMMKV()
        mmkv?.putBoolean("isShowedUserAgreement", true)
        userProtocolDialog.dismiss()

        val app = BaseApplication.getInstance()
        app.initSDK()

        proceedToNextPage()
    }

    /**
     * With a token, preloading and the jump happen at once. Otherwise the jump waits for
     * requestId's callback, and in both branches of that callback it still happens after 200 ms;
     * only the preload depends on Constants.getUserId() being non-empty.
     */
    private fun proceedToNextPage() {
        val token = DeviceInfo.getToken()
        if (token.isNotEmpty()) {
            SplashHelper.preload()
            jumpAfterDelay(200)
        } else {
            // Wait for the id to become available before jumping
            SplashHelper.requestId {
                // Moves the callback's work onto the main thread, because it posts the jump and
                // may show a toast.
                GlobalScope.launch(Dispatchers.Main) {
                    if (Constants.getUserId().isNotEmpty()) {
                        SplashHelper.preload()
                        jumpAfterDelay(200)
                    } else {
                        ToastUtils.show(this@SplashActivity, "")
                        jumpAfterDelay(200)
                    }
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // When waiting is needed, each emission of agreePrivacy stores its value and runs the
        // agreement check again; otherwise false is stored and the check runs immediately.
        if (Constants.needWaitPrivacy()) {
            PrivacyEvents.agreePrivacy.observe(this) { agree ->
                if (agree) {
                    MainScope().launch {
                        Constants.setPrivacyAgreed(true)
                    }
                } else {
                    MainScope().launch {
                        Constants.setPrivacyAgreed(false)
                    }
                }
                showUserAgreementIfNeeded()
            }
        } else {
            MainScope().launch {
                Constants.setPrivacyAgreed(false)
            }
            showUserAgreementIfNeeded()
        }
    }

    override fun createObserver() {
    }

    override fun layoutId(): Int = R.layout.activity_splash

    /**
     * With a delay of 200, navigateToMain runs about 200 ms after this call unless onDestroy
     * removes it first.
     */
    private fun jumpAfterDelay(delay: Long) {
        // The result is not used here
        SplashHelper.setResultListener { _, _ -> }

        Logger.tag("adlog").log("delay jump , $delay")
        handler.postDelayed({
            navigateToMain()
        }, delay)
    }

    private fun navigateToMain() {
        Log.e("--------->", "------->111")
        // finish() right after navigating removes the splash screen from the back stack.
        ARouter.getInstance().build("/app/main")
            .navigation()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any jump still queued so navigateToMain does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {
    }

    /**
     * Handles callback type 4. The agreement dialog is dismissed first, so exactly one dialog is
     * visible afterwards.
     */
    private fun handleAgreementRequest() {
        userProtocolDialog.dismiss()
        if (Constants.isShowUnAgreeDialog()) {
            if (unAgreeDialog == null) {
                showUnAgreeDialog()
            } else {
                unAgreeDialog?.show()
            }
        } else {
            // Without the un-agree dialog, a refusal closes the app as that dialog's exit does.
            finish()
        }
    }

    private fun openUserAgreementPage() {
        val url = H5Urls.secretPageUrl
        ARouter.getInstance()
            .build("/app/secrets")
            .withString("url", url)
            .navigation()
    }

    /**
     * Exit closes both dialogs and the activity; the check button hides this dialog and shows the
     * agreement dialog again.
     */
    private fun showUnAgreeDialog() {
        val view = View.inflate(this, R.layout.dialog_unagreement_new, null)
        unAgreeDialog = DialogUtil.showRoundDialog(this, view)

        val btnExit = view.findViewById<TextView>(R.id.tvUnAgree)
        btnExit.setOnClickListener {
            unAgreeDialog?.dismiss()
            userProtocolDialog.dismiss()
            finish()
        }

        val btnReturn = view.findViewById<TextView>(R.id.tvCheck)
        btnReturn.setOnClickListener {
            unAgreeDialog?.dismiss()
            userProtocolDialog.show()
        }
    }

    private fun showUserAgreementIfNeeded() {
        val mmkv = MMKV.defaultMMKV()
        // A null MMKV instance compares unequal to true, so it counts as not yet shown and the
        // dialog appears.
        val isShowedUserAgreement = mmkv?.getBoolean("isShowedUserAgreement", false) == true
        if (isShowedUserAgreement) {
            proceedToNextPage()
        } else {
            userProtocolDialog = UserAgreementDialogNew(this, R.style.DialogCommon)
            // 1: privacy page, 2: agreement page, 3: agreed, 4: not agreed
            userProtocolDialog.callback = { type ->
                when (type) {
                    1 -> openPrivacyPage()
                    2 -> openUserAgreementPage()
                    3 -> onUserAgreed()
                    4 -> handleAgreementRequest()
                }
            }
            userProtocolDialog.show()
        }
    }
}
