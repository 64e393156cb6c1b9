/*
 * Defines the web view the pages load in. Its settings are applied once in the initializer, so
 * every instance starts the same, whether built in code or from a layout.
 */
package com.mx.common.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient
import com.tencent.smtt.sdk.WebView

/** The app's page view: scripts and DOM storage on, links open inside the view. */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
}
