/*
 * Robolectric tests of the scenery web page: its title and URL, the retain popup on back, saving a
 * long-pressed image with and without storage permission, the file chooser handing a picked URI to
 * the page, and the shared net-error checks. open navigates through ARouter with title, URL and
 * newState, pops the queued intent and builds the activity from it. installEngineStatics puts a
 * proxy provider into WebViewFactory's static field so the engine's parseFileChooserResult returns
 * the result intent's data. The test that installs it sets the field back to null as its last
 * step.
 */
package com.mx.welrorio.component

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.welrorio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SceneryWebActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val pageUrl = "http://localhost/h5/scenery/7"
    private val imageUrl = "http://localhost/img/7.jpg"

    /**
     * newState travels as an int extra. Tests show 0 lets back finish at once, while 1 for a
     * non-SVIP user makes the first back show the retain popup.
     */
    private fun open(newState: Int): SceneryWebActivity {
        ARouter.getInstance().build("/app/scenery").withString("title", "West Lake").withString("url", pageUrl)
            .withInt("newState", newState).navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(SceneryWebActivity::class.java, intent).setup().get()
    }

    private fun SceneryWebActivity.web() = findViewById<WebView>(R.id.webview)

    @Test
    fun showsTitleAndLoadsUrl() {
        val activity = open(0)
        assertEquals("West Lake", activity.findViewById<TextView>(R.id.name_toolbar).text.toString())
        assertEquals(pageUrl, shadowOf(activity.web()).lastLoadedUrl)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun retainPopForNonSvipWithNewState1() {
        val activity = open(1)
        activity.onBackPressed()
        // Idling commits the popup's fragment transaction before it is looked up by tag.
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        val pop = activity.supportFragmentManager.findFragmentByTag("retainpop") as DialogFragment
        // Closing the popup removes it, and the next back then finishes the activity.
        pop.requireView().findViewById<View>(R.id.iv_close).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(pop.isAdded)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun longPressImageAndSave(activity: SceneryWebActivity) {
        // Sets what the WebView reports as hit, an image at imageUrl, which the long-click handler
        // reads.
        shadowOf(activity.web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl))
        // The system WebView's performLongClick goes to the engine; the page's long-click listener is the activity.
        assertTrue(activity.onLongClick(activity.web()))
        // The long-click menu is the latest PopupWindow. Its save item leads to the permission
        // check and the download.
        val popup = shadowOf(app).latestPopupWindow!!
        popup.contentView.findViewById<View>(R.id.item_longclicked_saveImage).performClick()
    }

    @Test
    fun savesLongPressedImageWithStoragePermission() {
        // Both storage permissions are granted, so saving asks for nothing and enqueues one
        // download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = open(0)
        longPressImageAndSave(activity)
        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, dm.requestCount)
        val request = shadowOf(dm.getRequest(0))
        assertEquals(Uri.parse(imageUrl), request.uri)
        // The request downloads the pressed image's URI to a destination whose path contains
        // Download.
        assertTrue(request.destination.toString().contains("Download"))
        assertEquals("正在下载中，通知栏可查看状态~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun warnsWhenWritePermissionIsRefused() {
        // Only read is granted, so saving asks for write alone. Denying it shows a toast and
        // enqueues nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = open(0)
        longPressImageAndSave(activity)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // Feeds the denial back under the request code the activity itself used.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("请先打开存储权限~", ShadowToast.getTextOfLatestToast())
        assertEquals(0, shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
    }

    /** Stands in for the WebView engine's statics, which parse the chooser result on a device. */
    private fun installEngineStatics() {
        // Builds a dynamic proxy of the named interface, where every method is answered by answer
        // from the method name and arguments.
        fun proxy(name: String, answer: (String, Array<Any?>?) -> Any?): Any {
            val type = Class.forName(name)
            return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a -> answer(m.name, a) }
        }
        // parseFileChooserResult gets the result code and the intent, so this returns the intent's
        // data as a one-element array; every other method returns null.
        val statics = proxy("android.webkit.WebViewFactoryProvider\$Statics") { m, a ->
            if (m == "parseFileChooserResult") arrayOf((a!![1] as Intent).data) else null
        }
        val provider = proxy("android.webkit.WebViewFactoryProvider") { m, _ -> if (m == "getStatics") statics else null }
        // WebViewFactory keeps its provider in sProviderInstance. Setting that field makes the
        // engine statics reachable without a real WebView.
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance", provider)
    }

    @Test
    fun pickedFileReachesPageCallback() {
        installEngineStatics()
        val activity = open(0)
        var received: Array<Uri>? = null
        // The callback records the URIs it receives, and the params are null. The chooser intent
        // this starts is read back below.
        shadowOf(activity.web()).webChromeClient!!.onShowFileChooser(activity.web(), { received = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val picked = Uri.parse("content://media/external/images/1")
        // receiveResult routes RESULT_OK with the picked URI to the activity, which hands it to
        // the stored callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), received!!.toList())
        // Clears the static provider so later tests do not see the proxy.
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance", null)
    }

    @Test
    fun pageLoadErrorShowsErrorViewThatRetriesOnlyWithNetwork() {
        val activity = open(0)
        assertLoadErrorShowsErrorViewThatRetries(activity, activity.web(), pageUrl, imageUrl)
    }
}
