/*
 * Robolectric test of the agreement browser page. It starts the page through
 * BrowserActivity.startForResult from a plain activity, captures the started intent and builds
 * BrowserActivity from it. The test then feeds errors to the WebViewClient and checks the error
 * view, the WebView and the last loaded URL.
 */
package com.mx.welrorio.mine.vip

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.mx.welrorio.mine.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    private val pageUrl = "http://localhost/h5/agreement"

    /**
     * isForMainFrame is true only for pageUrl, so a single helper covers both a page failure and a
     * sub-resource failure.
     */
    private fun failed(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = url == pageUrl
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun showsPageThenErrorViewForMainPageFailureOnly() {
        val starter = Robolectric.buildActivity(Activity::class.java).setup().get()
        BrowserActivity.startForResult(starter, pageUrl, "Agreement")
        val intent = shadowOf(starter).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview)
        val error = activity.findViewById<View>(R.id.error_view)
        assertEquals("Agreement", activity.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals(pageUrl, shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // A failed image leaves the page shown and the error view hidden.
        client.onReceivedError(web, failed("http://localhost/img/banner.png"), null)
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, web.visibility)

        client.onReceivedError(web, failed(pageUrl), null)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, web.visibility)
        // A page failure also loads about:blank, so lastLoadedUrl changes until the retry.
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)

        error.performClick()
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, web.visibility)
        // Clicking the error view loads pageUrl again, which restores lastLoadedUrl, and shows the
        // WebView.
        assertEquals(pageUrl, shadowOf(web).lastLoadedUrl)
    }
}
