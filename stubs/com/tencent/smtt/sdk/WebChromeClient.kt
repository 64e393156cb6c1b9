// Stand-in for the X5 engine's com.tencent.smtt.sdk.WebChromeClient: a system WebChromeClient that hands
// progress and file-chooser calls to the X5-typed callbacks its callers override.
package com.tencent.smtt.sdk

import android.content.Intent
import android.net.Uri

open class WebChromeClient : android.webkit.WebChromeClient() {
    open fun onProgressChanged(view: WebView?, newProgress: Int) {}

    open fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean = false

    override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
        onProgressChanged(view as? WebView, newProgress)
    }

    override fun onShowFileChooser(
        webView: android.webkit.WebView?,
        filePathCallback: android.webkit.ValueCallback<Array<Uri>>?,
        fileChooserParams: android.webkit.WebChromeClient.FileChooserParams?
    ): Boolean = onShowFileChooser(
        webView as? WebView,
        filePathCallback?.let { cb -> object : ValueCallback<Array<Uri>> { override fun onReceiveValue(value: Array<Uri>?) = cb.onReceiveValue(value) } },
        fileChooserParams?.let { FileChooserParams(it) }
    )

    /**
     * Only createIntent is kept, while X5's FileChooserParams also gives the mode, accept types
     * and title.
     */
    class FileChooserParams(private val params: android.webkit.WebChromeClient.FileChooserParams) {
        fun createIntent(): Intent? = params.createIntent()
    }
}
