/*
 * Shows a web page in a WebView, taking its address from the "url" extra that ARouter injects in
 * onCreate. Its client keeps every link inside the same view. The toolbar arrow, back and any key
 * press all close the activity.
 */
package com.mx.welrorio.component

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.welrorio.R

import kotlin.jvm.JvmField

@Route(path = "/app/secrets")
class SecretsActivity  : AppCompatActivity() {
    @Autowired
    @JvmField
    var url: String = ""
    private fun setupWebView() {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar?.setNavigationOnClickListener { finish() }
        Log.e("sax","url: "+url)
            findViewById<WebView>(R.id.contentView).loadUrl(url);
            findViewById<WebView>(R.id.contentView).setWebViewClient(UrlLoadingWebViewClient());
        }

    class UrlLoadingWebViewClient : WebViewClient() {
        /**
         * This overload serves older platform callbacks and the one below serves newer ones. Both
         * load the link in this view and return true, so navigation never leaves it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && view != null) {
                view.loadUrl(url)
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()
            if (url != null && view != null) {
                view.loadUrl(url)
            }
            return true
        }
    }

    override fun onBackPressed() {
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupWebView, which reads url.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_secrets)
        setupWebView()
    }

    /**
     * Every key press finishes the activity and is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        finish()
        return true
    }
}
