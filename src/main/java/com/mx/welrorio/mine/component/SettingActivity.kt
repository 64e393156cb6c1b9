/*
 * Runs the settings screen, with agreement and privacy links opened through ARouter, a version
 * label, and logout and account-cancellation entries shown only for a logged-in user. Logout shows
 * a progress bar and calls UserManager.logout. Cancellation first opens a ConfirmDialog whose
 * confirm action calls logoutQuick. Both paths use the same callback, which on success posts false
 * on the "login_status" LiveEventBus channel and closes the screen, and on failure hides the
 * progress bar.
 */
package com.mx.welrorio.mine.component

import app.login.UserManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import callback.LogoutCallback
import com.agile.frame.base.activity.BaseActivity
import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.welrorio.mine.R
import com.mx.welrorio.mine.vip.ConfirmDialog
import app.config.H5Urls
import app.util.StatusBarUtils

/**
 * desc : 设置
 */
class SettingActivity : BaseActivity<BaseViewModel>() {


    /**
     * Created once per activity and reused by showConfirmDialog for every cancellation tap.
     */
    private val confirmDialog = ConfirmDialog.create()

    /**
     * 设置布局
     */
    override fun layoutId(): Int {
        return R.layout.fragment_setting
    }

    /**
     * 初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtils.setDarkStatusBar(this, true)
        StatusBarUtils.setStatusBarColor2(this, 0)
        // Reads the saved user info once at startup, so the visibility of the entries does not
        // change while the screen is open.
        updateLogoutVisibility()
        findViewById<ConstraintLayout>(R.id.cl_agreement).setOnClickListener{ this.onAgreementClick(it) }
        findViewById<ConstraintLayout>(R.id.cl_privacy).setOnClickListener{ this.onPrivacyClick(it) }
        findViewById<TextView>(R.id.tv_version).text = "1.1.2"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{ this.onBackClick(it) }
        findViewById<AppCompatTextView>(R.id.logout).setOnClickListener{ this.onLogoutClick(it) }
        findViewById<ConstraintLayout>(R.id.cl_cancellation).setOnClickListener{ this.onCancellationClick(it) }
    }

    /**
     * 绑定生命周期
     */
    override fun createObserver() {
    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    /**
     * 点击用户协议条款
     */
    private fun onAgreementClick(view: View) {
        ARouter.getInstance().build("/app/secrets").withString("url", H5Urls.userPageUrl).navigation()
    }

    /**
     * 点击隐私协议条款
     */
    private fun onPrivacyClick(view: View) {
        ARouter.getInstance().build("/app/secrets").withString("url", H5Urls.secretPageUrl).navigation()
    }

    /**
     * 点击返回按钮
     */
    private fun onBackClick(view:View){
        finish()
    }

    /**
     * 点击退出登录
     * 退出登录
     */
    private fun onLogoutClick(view: View){
        // Made visible here, and hidden again only by the callback when logout fails.
        findViewById<ProgressBar>(R.id.logout_pro).visibility = View.VISIBLE
        UserManager.getInstance().logout(logoutCallBack())
    }

    private fun updateLogoutVisibility(){
        val userInfo = UserManager.getInstance().loadUserInfo()
        var visibility = View.GONE
        // Needs both a non-empty token and isIs_real true, and otherwise logout and cancellation
        // stay GONE.
        if(!TextUtils.isEmpty(userInfo.token) && userInfo.isIs_real){
            visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.logout).visibility = visibility
        }
        else findViewById<AppCompatTextView>(R.id.logout).visibility = visibility

        // The cancellation entry always gets the same visibility as the logout entry.
        findViewById<ConstraintLayout>(R.id.cl_cancellation).visibility = visibility
    }

    /**
     * Builds a new callback on each call, and on failure only the progress bar is hidden while the
     * screen stays open.
     */
    private fun logoutCallBack() = object: LogoutCallback{
        override fun onResult(success: Boolean) {
            if(success){
                // Tells observers of "login_status" that the user is now logged out, before this
                // screen finishes.
                LiveEventBus.get("login_status", Boolean::class.java).post(false)
                finish()
            }
            else findViewById<ProgressBar>(R.id.logout_pro).visibility = View.GONE
        }
    }

    private fun onCancellationClick(view:View){
        showConfirmDialog()
    }

    private fun showConfirmDialog() {
        // Dismisses an instance that is still added first, so the same fragment is not shown while
        // already attached.
        if (confirmDialog.isAdded)
            confirmDialog.dismissAllowingStateLoss()
        // Reassigned on every tap, so confirming triggers logoutQuick with a new logout callback.
        confirmDialog.sureCallBack = {
            UserManager.getInstance().logoutQuick(logoutCallBack())
        }
        confirmDialog.show(supportFragmentManager, "backDialog")
    }

}
