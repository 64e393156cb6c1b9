/*
 * Shows one URL, taken from the intent extras, in a DWebView with a toolbar title, a progress bar
 * and a tap-to-retry error view. initView reads the extras, binds the views and listeners, and
 * then configureWebView applies the settings, installs the chrome and view clients and starts the
 * load. Progress events drive ProgressChromeClient. A load error for the main URL swaps the web
 * view for the error view, and tapping that view reverses the swap and reloads the same url.
 */
package com.mx.welrorio.mine.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.agile.frame.base.activity.BaseActivity
import com.agile.frame.base.viewmodel.BaseViewModel
import com.mx.common.view.ProgressView
import com.mx.welrorio.mine.R
import selviria.web.widget.BrowserErrorView
import app.util.StatusBarUtils
import wendu.dsbridge.DWebView

class BrowserActivity : BaseActivity<BaseViewModel>() {

    private var toolbar: Toolbar? = null
    private var webView: DWebView? = null
    private var progressView: ProgressView? = null
    private var errorView: BrowserErrorView? = null

    /**
     * Kept as a field so the retry handler can reload it and showErrorPage can tell main-page
     * failures from failures of other resources.
     */
    private var url: String = ""


    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Reaching 100 hides the bar; every other value shows and updates it.
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.visibility = View.VISIBLE
                progressView?.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setDarkStatusBar(this, true)
        StatusBarUtils.setStatusBarColor2(this, 0)

        // If an extra is missing, url falls back to empty and the title falls back to a fixed
        // default.
        url = intent.getStringExtra("url") ?: ""
        val title = intent.getStringExtra("title") ?: "标题"
        progressView = findViewById(R.id.progressView)
        webView = findViewById(R.id.webview)
        errorView = findViewById(R.id.error_view)
        toolbar = findViewById(R.id.toolbar)
        findViewById<TextView>(R.id.text_title).text = title
        bindListeners()
        configureWebView(url)
    }

    private fun bindListeners() {
        toolbar?.setNavigationOnClickListener {
            finish()
        }
        // Retry undoes showErrorPage: it restores the web view and reloads the stored url.
        errorView?.setOnClickListener {
            errorView?.setVisibility(View.GONE)
            webView?.setVisibility(View.VISIBLE)
            webView?.loadUrl(url)
        }
    }

    private fun showErrorPage(failingUrl: String?) {
        // Only a failure whose URL exactly equals the requested url counts. Errors from images,
        // scripts or any other URL leave the page visible. Loading about:blank first clears the
        // partial or error content before the web view is hidden.
        if (url == failingUrl) {
            webView?.loadUrl("about:blank")
            errorView?.setVisibility(View.VISIBLE)
            webView?.setVisibility(View.GONE)
        }
    }

    private fun configureWebView(url: String) {
        webView?.apply {

            settings.apply {
                setAllowContentAccess(true)
                databaseEnabled = true
                domStorageEnabled = true
                savePassword = false
                saveFormData = false
                useWideViewPort = true
                loadWithOverviewMode = true
            }

            webChromeClient = ProgressChromeClient()

            // Both onReceivedError overloads are overridden, the older one that takes a failing
            // URL string and the newer one that takes a WebResourceRequest. Errors therefore reach
            // showErrorPage whichever one the running platform version calls.
            webViewClient = object : WebViewClient() {

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {

                    showErrorPage(failingUrl)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {

                    showErrorPage(request?.url?.toString())
                }
            }

            loadUrl(url)
        }
    }

    override fun createObserver() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_browser
    }

    companion object {

        /**
         * Passed by startForResult, so the caller can match the result in onActivityResult.
         */
        const val REQUEST_CODE = 1001

        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        fun startForResult(activity: Activity, url: String, title: String) {
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

}
