/*
 * Hosts the VIP web page inside a WebFragment and asks for confirmation through RetainDialog
 * before the user leaves. initView wires the back icon, resolves the source value, and places the
 * fragment with the VIP URL and source in its arguments. The back icon and the system back button
 * both go through showBackDialog, and only the dialog's close button finishes the activity. On
 * every resume the activity closes itself if the stored user's isIs_svip flag is true.
 */
package com.mx.welrorio.mine.vip

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.mine.R
import app.config.H5Urls
import app.util.StatusBarUtils
import tracking.EventTracker
import app.login.UserManager

@Route(path = "/module_mine/vip")
open class VipActivity : FullScreenBaseActivity<BaseViewModel>() {

    /**
     * One dialog instance is reused for every back attempt, so isAdded tells whether it is already
     * attached.
     */
    private val retainDialog = RetainDialog.newInstance()

    /**
     * 外部跳转参数
     */
    @Autowired
    @JvmField
    var from: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_vip
    }

    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {
    }

    override fun createObserver() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<AppCompatImageView>(R.id.webback).setOnClickListener {
            showBackDialog()
        }
        val extras = intent.extras
        val fromIntent = extras?.getString("FROM")
        // A non-empty FROM extra replaces whatever value from already holds. A missing or empty
        // extra keeps that value.
        if (!fromIntent.isNullOrEmpty()) {
            from = fromIntent
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.container, WebFragment().apply {

                // Built from the launch extras, so everything passed to the activity reaches the
                // fragment along with the URL and the resolved source.
                val data = intent?.extras ?: Bundle()
                data.putString("__url__", H5Urls.vipUrl)
                data.putString("FROM", from)
                this.arguments = data
            }).commit()

        StatusBarUtils.setDarkStatusBar(this, true)
        StatusBarUtils.setStatusBarColor2(this, 0)
    }

    override fun onBackPressed() {
        showBackDialog()
    }

    private fun showBackDialog() {
        if (retainDialog.isAdded) {
            retainDialog.dismissAllowingStateLoss()
        }

        retainDialog.cancelCallback = {
            finish()
        }
        // The event is recorded each time the dialog is requested.
        EventTracker.onEvent("wd_wl")
        if (!retainDialog.isAdded)
        retainDialog.show(supportFragmentManager,"backDialog")
    }



    override fun onResume() {
        super.onResume()
        val userInfo = UserManager.getInstance().loadUserInfo()
        if (userInfo?.isIs_svip == true) {
            finish()
        }
    }

}
