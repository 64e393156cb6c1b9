/*
 * Shared assertions for the net-error handling of the web pages, called by ContactWebActivityTest
 * and SceneryWebActivityTest. request builds a WebResourceRequest as a dynamic proxy:
 * isForMainFrame returns the given flag and every other method returns the parsed URL, so only
 * getUrl and isForMainFrame can be called on it. The assertion drives the WebView's clients
 * directly and reads visibility, the reload count and the toast text.
 */
package com.mx.welrorio.component

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.mx.welrorio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** What the engine hands the page's client for a load. */
private fun request(url: String, mainFrame: Boolean) = Proxy.newProxyInstance(WebResourceRequest::class.java.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
    if (m.name == "isForMainFrame") mainFrame else Uri.parse(url)
} as WebResourceRequest

/**
 * The web pages' shared net-error job: links stay in the view, a failed sub-resource leaves the page,
 * a failed page load shows the error view, which reloads with the network up and only warns without it.
 */
fun assertLoadErrorShowsErrorViewThatRetries(activity: Activity, web: WebView, pageUrl: String, resourceUrl: String) {
    val client = shadowOf(web).webViewClient
    val error = activity.findViewById<View>(R.id.clNetError)
    assertFalse(client.shouldOverrideUrlLoading(web, request("$pageUrl/next", true)))
    client.onReceivedError(web, request(resourceUrl, false), null)
    assertEquals(View.GONE, error.visibility)
    assertEquals(View.VISIBLE, web.visibility)
    client.onReceivedError(web, request(pageUrl, true), null)
    assertEquals(View.VISIBLE, error.visibility)
    assertEquals(View.GONE, web.visibility)
    error.performClick()
    assertEquals(View.GONE, error.visibility)
    // reloadInvocations counts reload calls. It is 1 here and still 1 at the end, which shows the
    // offline click did not reload.
    assertEquals(1, shadowOf(web).reloadInvocations)
    // Progress 100 marks the load complete, which brings the WebView back.
    shadowOf(web).webChromeClient!!.onProgressChanged(web, 100)
    assertEquals(View.VISIBLE, web.visibility)

    client.onReceivedError(web, request(pageUrl, true), null)
    // A null active network makes the next click find no connection.
    shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    error.performClick()
    assertEquals(activity.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast())
    assertEquals(View.VISIBLE, error.visibility)
    assertEquals(1, shadowOf(web).reloadInvocations)
}
