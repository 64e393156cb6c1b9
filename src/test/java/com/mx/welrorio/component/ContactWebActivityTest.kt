/*
 * Robolectric test that opens the contact web page through ARouter, checks its toolbar title and
 * loaded URL, then runs the shared net-error checks against the same WebView. The route call only
 * queues an intent on the application shadow, and the activity is then built from that intent, so
 * navigation has to come first.
 */
package com.mx.welrorio.component

import android.app.Application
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

@RunWith(RobolectricTestRunner::class)
class ContactWebActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun showsTitleLoadsUrlAndRetries() {
        ARouter.getInstance().build("/app/contact").withString("title", "Contact us")
            .withString("url", "http://localhost/h5/contact").navigation(app)
        // nextStartedActivity pops the intent that the ARouter call queued, and it is null if
        // navigation started nothing.
        val activity = Robolectric.buildActivity(ContactWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview)
        assertEquals("Contact us", activity.findViewById<TextView>(R.id.name_toolbar).text.toString())
        assertEquals("http://localhost/h5/contact", shadowOf(web).lastLoadedUrl)

        assertLoadErrorShowsErrorViewThatRetries(activity, web, "http://localhost/h5/contact", "http://localhost/img/logo.png")
    }
}
