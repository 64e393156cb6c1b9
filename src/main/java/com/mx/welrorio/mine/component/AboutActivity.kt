/*
 * Shows the about screen, with a toolbar that closes the activity, two links that open the
 * "/app/secrets" route with the user agreement or privacy policy URL, and a version label. A
 * hidden view counts taps through a closure from calcClickCount, and on each tenth tap it shows a
 * toast with debug text built from Constants.
 */
package com.mx.welrorio.mine.component

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.agile.frame.base.activity.BaseActivity
import com.agile.frame.base.viewmodel.BaseViewModel
import com.mx.common.configs.Constants
import com.mx.welrorio.mine.R
import app.config.H5Urls
import routing.navigate
import util.ToastUtils

/**
 * 描述     : 关于我们
 */
class AboutActivity : BaseActivity<BaseViewModel>() {

    /**
     * 设置布局
     */
    override fun layoutId(): Int = R.layout.fragment_about_us

    /**
     * 初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.name_toolbar).setText(R.string.title_about_us)
        findViewById<TextView>(R.id.text_user_agreement).setOnClickListener { onUserAgreementClick(it) }
        findViewById<TextView>(R.id.text_privacy_policy).setOnClickListener { onPrivacyPolicyClick(it) }
        val textVersion = findViewById<TextView>(R.id.text_version)
        // This literal is overwritten at the end of initView by Constants.debugName(), so that is
        // the text the label finally shows.
        textVersion.text = "1.1.2"
        // Created once, so the counter persists across taps, and each click calls it exactly once.
        val count = calcClickCount()
        findViewById<View>(R.id.hideView).setOnClickListener {
            // 连续点击 10 次后显示调试信息
            if (count() >= 10) {
                // The raw string keeps its line breaks and leading spaces, so the toast shows the
                // header, the detail and the token on separate indented lines.
                val content = """${Constants.debugHeader()}${Constants.debugDetail()}
                uid:${Constants.token}
                debug:release version """

                ToastUtils.show(this, content)
            }
        }

        textVersion.text = Constants.debugName()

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
     * 点击用户协议
     */
    private fun onUserAgreementClick(view:View){
        // Sends the agreement URL as the "url" argument to the shared page route.
        router.navigate("/app/secrets", mapOf("url" to H5Urls.userPageUrl))
    }

    /**
     * 点击隐私政策
     */
    private fun onPrivacyPolicyClick(view:View){
        router.navigate("/app/secrets", mapOf("url" to H5Urls.secretPageUrl))
    }

    /**
     * 点击计数器：每次调用返回当前次数，达到 10 次后重新从 1 计数
     */
    private fun calcClickCount():()->Int{
        // Returns the value from before the increment, so call 1 gives 1 and call 10 gives 10 and
        // resets count to 1, which makes call 11 give 1 again.
        var count = 1
        return {
            val clicks = count++
            if(clicks >= 10){
                count = 1
            }
            clicks
        }
    }
}
