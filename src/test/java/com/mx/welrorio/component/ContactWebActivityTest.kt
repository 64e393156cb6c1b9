package com.mx.welrorio.component

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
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

@RunWith(RobolectricTestRunner::class)
class ContactWebActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun showsTitleLoadsUrlAndRetries() {
        ARouter.getInstance().build("/app/contact").withString("title", "Contact us")
            .withString("url", "http://localhost/h5/contact").navigation(app)
        val activity = Robolectric.buildActivity(ContactWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview)
        assertEquals("Contact us", activity.findViewById<TextView>(R.id.name_toolbar).text.toString())
        assertEquals("http://localhost/h5/contact", shadowOf(web).lastLoadedUrl)

        val error = activity.findViewById<View>(R.id.clNetError)
        error.visibility = View.VISIBLE
        error.performClick()
        assertEquals(View.GONE, error.visibility)
        assertEquals(1, shadowOf(web).reloadInvocations)
        error.visibility = View.VISIBLE
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        error.performClick()
        assertEquals(activity.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast())
        assertEquals(1, shadowOf(web).reloadInvocations)
    }
}
