/*
 * Robolectric tests that start the app from its launcher intent against a local ApiServer. They
 * follow it through the user agreement, device login, a VIP payment, event upload and the main
 * screen tabs. launchApp builds whichever activity the manifest names for launch and prints its
 * screen. nextStarted and waitFor advance the main looper while sleeping in real time, so work on
 * other threads can finish. startServer points ARouter at this test's Application, stopServer
 * clears stored preferences and the cached user, and firstStart is the shared path of accepting
 * the agreement and reaching MainActivity.
 */
package com.mx.welrorio

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import app.login.UserManager
import app.pay.webview.PayDialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.common.configs.Constants
import com.mx.welrorio.component.HomeFragment
import com.mx.welrorio.mine.vip.VipActivity
import db.LogDatabase
import com.mx.welrorio.mine.vip.WebFragment
import kotlinx.android.synthetic.main.fragment_home.map
import org.json.JSONObject
import paylaunch.PayManager
import selviria.pay.core.extra.Order
import stats.StatsReporter
import util.SpUtils
import com.mx.welrorio.component.SecretsActivity
import com.mx.welrorio.component.SplashActivity
import com.mx.welrorio.dialog.UserAgreementDialogNew
import com.mx.welrorio.mine.component.AboutActivity
import com.mx.welrorio.mine.component.SettingActivity
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts the app the way the launcher does; also the README's start command, which prints the screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var server: ApiServer
    /**
     * A getter, so the Application is fetched each time rather than captured when the test
     * instance is built.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ApiServer.start()
        // ARouter keeps the first test's Application in a static field; this test's app must receive its navigation.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
    }

    @After
    fun stopServer() {
        server.stop()
        SpUtils.clear(app)
        // UserManager caches the user in a private field. Nulling it by reflection drops the
        // logged-in user along with the cleared preferences.
        UserManager::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.set(UserManager.getInstance(), null)
    }

    private fun launchApp(): Activity {
        // Takes the launch activity from the manifest instead of naming it, so the test follows
        // whatever the app declares for launch.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println(screen(activity))
        return activity
    }

    private fun nextStarted(): Intent? {
        // Runs up to 100 rounds of 300 ms of looper time plus 50 ms of real sleep, letting network
        // threads answer between rounds. Returns the first activity started on the application, or
        // null.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun launch() {
        val activity = launchApp()
        // A first start stays on the splash with the agreement dialog open.
        assertTrue(activity is SplashActivity)
        assertTrue(ShadowDialog.getLatestDialog() is UserAgreementDialogNew)
    }

    @Test
    fun consentLinksAgreeAndSecondStart() {
        launchApp()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_user_agreement).performClick()
        val page = nextStarted()!!
        assertEquals(SecretsActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.endsWith("/user.html"))
        val secrets = Robolectric.buildActivity(SecretsActivity::class.java, page).setup().get()
        // The page loads exactly the url from the intent into its WebView.
        assertEquals(page.getStringExtra("url"), shadowOf(secrets.findViewById<android.webkit.WebView>(R.id.contentView)).lastLoadedUrl)
        // Volume up with a null event is enough to finish the page.
        secrets.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, null)
        assertTrue(secrets.isFinishing)

        // Refusing opens a second dialog. Its tvCheck button returns to the agreement, which is
        // still showing.
        dialog.findViewById<View>(R.id.tv_not_agree).performClick()
        val unAgree = ShadowDialog.getLatestDialog()
        unAgree.findViewById<View>(R.id.tvCheck).performClick()
        assertTrue(dialog.isShowing)

        // Agreeing logs the device in, stores a user id and the isShowedUserAgreement flag, and
        // moves on to MainActivity.
        dialog.findViewById<View>(R.id.btnAgreeMsg1).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(Constants.getUserId().isNotEmpty())
        assertTrue(MMKV.defaultMMKV()!!.getBoolean("isShowedUserAgreement", false))

        // The second launch still starts at SplashActivity but forwards to MainActivity, with the
        // agreement already recorded.
        val second = launchApp()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(second is SplashActivity)
    }

    private fun firstStart() {
        launchApp()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAgreeMsg1).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun refusedDeviceLoginStillReachesTheApp() {
        // With the device login answering code 1, the app still reaches MainActivity but stores no
        // user id.
        server.failNext("/api/user/login_device", 1, "busy")
        firstStart()
        assertEquals("", Constants.getUserId())
    }

    /**
     * Polls cond, sleeping 20 ms and idling the main looper between checks. Fails with the message
     * what once five seconds have passed.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue(what, System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun paidVipReachesTheAppOnTheNextStart() {
        firstStart()
        // Navigates through ARouter as the app does, so the started intent carries the route and
        // its extras into VipActivity.
        ARouter.getInstance().build("/module_mine/vip").withString("from", "home").navigation()
        val vip = Robolectric.buildActivity(VipActivity::class.java, nextStarted()).setup().get()
        val web = vip.supportFragmentManager.findFragmentById(R.id.container) as WebFragment
        // Makes the next payment succeed; doPay is then called on the web view the way the page's
        // script would call it.
        PayManager.succeedNextPayment()
        web.getWebView()!!.call("doPay", JSONObject("""{"order_type":1,"order_type_id":2,"from":"home","price":30.0,"pay_way":3}"""))
        shadowOf(Looper.getMainLooper()).idle()
        val pay = web.childFragmentManager.findFragmentByTag("pay")
        // The dialog creates its order asynchronously and keeps it in a private field. The test
        // reads it by reflection and waits until it is set before marking that order paid on the
        // server.
        val order = PayDialogFragment::class.java.getDeclaredField("order").apply { isAccessible = true }
        waitFor("order") { order.get(pay) != null }
        server.markOrderPaid((order.get(pay) as Order).order_no)

        launchApp()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
        // After the next start refreshes the user, the stored USERINFO JSON shows is_svip true.
        waitFor("stored SVIP user") { SpUtils.get(app, "USERINFO", "").toString().contains("\"is_svip\":true") }
        val home = main.supportFragmentManager.findFragmentById(R.id.main_pager) as HomeFragment
        // Each map_add click adds one zoom level, so clicking 16 minus the current zoom times
        // lands on 16. For this user, no popup window is showing at that zoom.
        repeat(16 - home.map.map.cameraPosition.zoom.toInt()) { main.findViewById<View>(R.id.map_add).performClick() }
        assertEquals(16f, home.map.map.cameraPosition.zoom)
        assertTrue(shadowOf(app).latestPopupWindow?.isShowing != true)
    }

    @Test
    fun eventsAfterTheFirstLoginCarryTheUserId() {
        // Clearing both singletons makes them be built again, so the batch size of 1 applies and
        // each event uploads at once. The finally block restores 30 for later tests.
        StatsReporter.instance = null
        LogDatabase.instance = null
        StatsReporter.setBatchSize(1)
        try {
            firstStart()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<View>(R.id.map_style).performClick()
            // Decodes each upload and keeps the first record of its et array when its en is sy_dt,
            // the event expected from the map style button.
            fun styleEvents() = server.uploads().map { JSONObject(it).getJSONArray("et").getJSONObject(0) }.filter { it.getString("en") == "sy_dt" }
            waitFor("style event uploaded") { styleEvents().isNotEmpty() }
            assertEquals(Constants.getUserId(), styleEvents()[0].optString("uid"))
        } finally {
            StatsReporter.setBatchSize(30)
        }
    }

    @Test
    fun notAgreeThenExitClosesTheApp() {
        val activity = launchApp()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_not_agree).performClick()
        // Refusing and then choosing tvUnAgree finishes the splash activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUnAgree).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mainScreenTabsAndMineEntries() {
        // Built directly, without the splash, to check the tabs on their own.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_pager) is com.mx.welrorio.component.HomeFragment)
        main.findViewById<View>(R.id.tab_vr).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // tab_vr shows a visible VrFragment only after the looper runs the transaction. Setting
        // and about start activities instead.
        assertTrue(main.supportFragmentManager.fragments.any { it is vr.VrFragment && it.isVisible })
        main.findViewById<View>(R.id.tab_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.tab_about).performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    companion object {
        /** The activity's name and the visible texts of its window and of the dialog on top. */
        fun screen(activity: Activity): String {
            val texts = mutableListOf<String>()
            // Walks depth-first over visible views only: a hidden group hides its whole subtree,
            // and blank texts are skipped.
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            // Only the most recent dialog counts, and only while it is showing.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
            return "Screen: ${activity.javaClass.name}\n" + texts.joinToString("\n") { "  $it" }
        }
    }
}
