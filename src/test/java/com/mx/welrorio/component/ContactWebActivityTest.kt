package com.mx.welrorio.component

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.welrorio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ContactWebActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** What the engine hands the page's client for a load. */
    private fun request(url: String, mainFrame: Boolean) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
        if (m.name == "isForMainFrame") mainFrame else Uri.parse(url)
    } as WebResourceRequest

    @Test
    fun showsTitleLoadsUrlAndRetries() {
        ARouter.getInstance().build("/app/contact").withString("title", "Contact us")
            .withString("url", "http://localhost/h5/contact").navigation(app)
        val activity = Robolectric.buildActivity(ContactWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview)
        assertEquals("Contact us", activity.findViewById<TextView>(R.id.name_toolbar).text.toString())
        assertEquals("http://localhost/h5/contact", shadowOf(web).lastLoadedUrl)

        val error = activity.findViewById<View>(R.id.clNetError)
        val client = shadowOf(web).webViewClient
        client.onReceivedError(web, request("http://localhost/img/logo.png", false), null)
        assertEquals(View.GONE, error.visibility)
        client.onReceivedError(web, request("http://localhost/h5/contact", true), null)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, web.visibility)
        error.performClick()
        assertEquals(View.GONE, error.visibility)
        assertEquals(1, shadowOf(web).reloadInvocations)
        shadowOf(web).webChromeClient!!.onProgressChanged(web, 100)
        assertEquals(View.VISIBLE, web.visibility)
        client.onReceivedError(web, request("http://localhost/h5/contact", true), null)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        error.performClick()
        assertEquals(activity.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast())
        assertEquals(1, shadowOf(web).reloadInvocations)
    }
}
