/*
 * Drives the VIP purchase flow under Robolectric. It opens VipActivity through its ARouter route,
 * takes the WebFragment it hosts, and calls the web view's "doPay" handler, which shows a
 * PayDialogFragment. Each test starts a fresh ApiServer and initialises PaySdk against it. It then
 * checks the server's recorded requests, which of the dialog's in-progress, success or failure
 * groups is visible, and the latest toast. Billing is steered by PayManager.succeedNextPayment and
 * by the server's failNext and markOrderPaid hooks. Work posted to the main looper runs only
 * through idle, idleFor or waitFor, so every step that posts work must be followed by one of them.
 */
package com.mx.welrorio.mine.vip

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import apiserver.ApiServer
import app.config.ApiUrls
import app.config.H5Urls
import app.login.UserManager
import app.pay.PayUtils
import app.pay.webview.PayDialogFragment
import app.pay.webview.PaySdk
import com.agile.frame.network.NetworkApi
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.user.data.KeyPage
import com.mx.welrorio.mine.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import paylaunch.PayManager
import selviria.pay.core.extra.Order
import util.SpUtils
import java.time.Duration

/** The VIP purchase job against the API stand-in and the billing stand-in, then the order/query answer branches. */
@RunWith(RobolectricTestRunner::class)
class VipPurchaseTest {
    private lateinit var server: ApiServer
    /**
     * Read afresh on each access from ApplicationProvider, so it is always the current test's
     * application.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        server = ApiServer.start()
        // Runs after ApiServer.start has set the app.server property, so ApiUrls.apiBaseUrl is
        // read only once this test's server is up.
        PaySdk.initialize(app, "", NetworkApi.instance, ApiUrls.apiBaseUrl) // as BaseApplication.initSDK does
        // Cleared so that a value left by an earlier test is not reused in this one.
        PayUtils.api = null
    }

    @After fun tearDown() {
        server.stop()
        SpUtils.clear(app)
        // The private userInfo field is written to null through reflection. Without it, a user
        // loaded by one test (such as the SVIP user in svipPageClosesOnResume) could still be
        // cached in the UserManager singleton for the next test.
        UserManager::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.set(UserManager.getInstance(), null)
    }

    /**
     * Runs every main-looper task that is already due, without moving the Robolectric clock
     * forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks cond, then sleeps 20 ms and idles the main looper, until cond holds or 5 s of wall
     * time pass; on timeout it fails with `what`. Idling is what delivers results that the network
     * threads post back to the main thread. Because only wall time passes, delayed tasks on the
     * looper clock never fire here; only idleFor moves that clock.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue(what, System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Kept after openVip so that a test can later drive the activity's lifecycle, as
     * payDialogClosedDuringTheWaitOrOpenedAfterStop does with pause and stop.
     */
    private lateinit var vipController: ActivityController<VipActivity>

    /** Opens the VIP page through its route, the way the app does. */
    private fun openVip(from: String = "home"): VipActivity {
        // A plain activity serves as the navigation source. ARouter starts the route from it,
        // Robolectric records the resulting intent instead of launching it, and that intent then
        // builds VipActivity. The route's extras, such as "from", therefore pass through the real
        // routing.
        val starter = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/module_mine/vip").withString("from", from).navigation(starter)
        vipController = Robolectric.buildActivity(VipActivity::class.java, shadowOf(starter).nextStartedActivity).setup()
        return vipController.get()
    }

    /**
     * Fails with a cast error if R.id.container holds no WebFragment or no fragment at all.
     */
    private fun web(vip: VipActivity) = vip.supportFragmentManager.findFragmentById(R.id.container) as WebFragment

    /** What the page's dsBridge.call("doPay", model) does. */
    private fun doPay(web: WebFragment, payWay: Int): PayDialogFragment {
        // The same payload as the page's model, with only pay_way varying: the tests use 3 for the
        // Alipay path and 1 for the WeChat path.
        val model = """{"order_type":1,"order_type_id":2,"title_body":"VIP","from":"home","price":30.0,"pay_way":$payWay}"""
        web.getWebView()!!.call("doPay", JSONObject(model))
        idle()
        // The dialog is expected in the web fragment's child manager under tag "pay"; the cast
        // fails if doPay showed nothing.
        return web.childFragmentManager.findFragmentByTag("pay") as PayDialogFragment
    }

    /**
     * Looks only at the view's own visibility flag, not at whether its parents are shown.
     */
    private fun PayDialogFragment.shown(id: Int) = contentView.findViewById<View>(id).visibility == View.VISIBLE

    private fun PayDialogFragment.click(id: Int) {
        contentView.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Reads the dialog's private "order" field; it stays null until a create_order answer carrying
     * an order has been handled.
     */
    private fun orderOf(d: PayDialogFragment) =
        PayDialogFragment::class.java.getDeclaredField("order").apply { isAccessible = true }.get(d) as Order?

    private fun orderRequests() = server.requests().count { it.path == "/api/pay/create_order" }

    @Test fun purchaseJob() {
        val vip = openVip("home")
        val web = web(vip)
        // The route's "from" extra reaches the fragment as FROM, and the URL it loads gets
        // "?from=home" appended.
        assertEquals(H5Urls.vipUrl, web.requireArguments().getString("__url__"))
        assertEquals("home", web.requireArguments().getString("FROM"))
        assertEquals(H5Urls.vipUrl + "?from=home", shadowOf(web.getWebView()).lastLoadedUrl)

        // Alipay: the order is created, the billing stand-in answers unpaid.
        var dialog = doPay(web, 3)
        // The unpaid first leg: exactly one create_order request is expected, and closing the
        // failure group dismisses the dialog but leaves the VIP page open.
        waitFor("failure group") { dialog.shown(R.id.pay_fail_group) }
        assertEquals(1, orderRequests())
        assertEquals("未支付", ShadowToast.getTextOfLatestToast())
        dialog.click(R.id.pay_dialog_fail_close)
        assertFalse(dialog.isAdded)
        assertFalse(vip.isFinishing)

        // Billing succeeds and the test marks the order paid: the query 5 s later shows success.
        PayManager.succeedNextPayment()
        dialog = doPay(web, 3)
        waitFor("order created") { orderOf(dialog) != null }
        assertTrue(dialog.shown(R.id.pay_ing_group))
        // The order is marked paid between its creation and the delayed query, so the query
        // answers status 3.
        server.markOrderPaid(orderOf(dialog)!!.order_no)
        // Looper time 4900 ms still shows the in-progress group, and another 100 ms (5000 ms in
        // all) lets the query run; this pins the delay at exactly 5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertTrue(dialog.shown(R.id.pay_ing_group))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        waitFor("success group") { dialog.shown(R.id.pay_success_group) }
        // Success is also pushed to the page as JavaScript containing paySuccessUpdate.
        assertTrue(shadowOf(web.getWebView()).lastEvaluatedJavascript.contains("paySuccessUpdate"))
        dialog.click(R.id.pay_dialog_success_close)
        // Closing after success finishes VipActivity, unlike closing after failure above.
        assertTrue(vip.isFinishing)
    }

    @Test fun weChatMissingAndNullModelFail() {
        val web = web(openVip())
        // No WeChat client is present, so the failure group is already shown after a plain idle
        // and no create_order request is ever sent.
        val dialog = doPay(web, 1)
        assertTrue(dialog.shown(R.id.pay_fail_group))
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertEquals(0, orderRequests())
        dialog.click(R.id.pay_fail_tips)
        assertFalse(dialog.isAdded)

        // A dialog built without a model dismisses itself as soon as it is shown and raises its
        // own toast.
        val empty = PayDialogFragment.newInstance(null)
        empty.show(web.childFragmentManager, "pay")
        idle()
        assertEquals("非法参数", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isAdded)
    }

    @Test fun orderAnswerBranches() {
        val web = web(openVip())
        // The next create_order answers error_code 7, and its message becomes the toast; no order
        // is kept.
        server.failNext("/api/pay/create_order", 7, "sold out")
        var dialog = doPay(web, 3)
        waitFor("error_code failure") { dialog.shown(R.id.pay_fail_group) }
        assertEquals("sold out", ShadowToast.getTextOfLatestToast())
        assertNull(orderOf(dialog))
        dialog.click(R.id.pay_dialog_fail_close)

        // With the server stopped nothing listens on its port, so the next create_order fails at
        // the connection and takes the network-error branch.
        server.stop()
        dialog = doPay(web, 3)
        waitFor("network failure") { dialog.shown(R.id.pay_fail_group) }
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast())
    }

    @Test fun queryAnswerBranches() {
        val web = web(openVip())
        // Billing success but the order stays unpaid: failure without a toast.
        PayManager.succeedNextPayment()
        var dialog = doPay(web, 3)
        waitFor("order created") { orderOf(dialog) != null }
        // Drops the toasts raised so far, so the assertNull below covers only the query stage: an
        // unpaid status fails without a toast.
        ShadowToast.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("unpaid failure") { dialog.shown(R.id.pay_fail_group) }
        assertNull(ShadowToast.getLatestToast())
        dialog.click(R.id.pay_dialog_fail_close)

        // The query itself answers an error code.
        PayManager.succeedNextPayment()
        dialog = doPay(web, 3)
        waitFor("order created") { orderOf(dialog) != null }
        // Set only after the order exists, so the one-shot error is consumed by the query, not by
        // create_order. The toast joins the code and message as "1004 : order not found".
        server.failNext("/api/pay/query_order", 1004, "order not found")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("query error failure") { dialog.shown(R.id.pay_fail_group) }
        assertEquals("订单查询失败：1004 : order not found", ShadowToast.getTextOfLatestToast())
    }

    @Test fun payDialogClosedDuringTheWaitOrOpenedAfterStop() {
        val web = web(openVip())
        PayManager.succeedNextPayment()
        val dialog = doPay(web, 3)
        waitFor("order created") { orderOf(dialog) != null }
        // Closed while the order query waits: no query follows.
        dialog.click(R.id.connect_dialog_close)
        // Closing the dialog must cancel the pending query. Moving the clock 5 s and then sleeping
        // 300 ms of wall time gives any stray request time to reach the server before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Thread.sleep(300)
        idle()
        assertEquals(0, server.requests().count { it.path == "/api/pay/query_order" })

        // The page asks to pay after the VIP page stopped and saved its state.
        vipController.pause().stop()
        // After onStop the fragment manager's state is saved, and a plain commit would throw; the
        // dialog is still expected to be added.
        assertTrue(doPay(web, 3).isAdded)
    }

    @Test fun backShowsRetainDialog() {
        val vip = openVip()
        // Back does not finish the page; it shows a RetainDialog tagged "backDialog".
        vip.onBackPressed()
        idle()
        val retain = vip.supportFragmentManager.findFragmentByTag("backDialog") as RetainDialog
        retain.requireView().findViewById<View>(R.id.iv_continue).performClick()
        idle()
        assertFalse(retain.isAdded)
        assertFalse(vip.isFinishing)

        vip.findViewById<View>(R.id.webback).performClick()
        idle()
        // The old reference is added again, so the webback button reuses that same fragment
        // instance.
        assertTrue(retain.isAdded)
        retain.requireView().findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertTrue(vip.isFinishing)
    }

    @Test fun svipPageClosesOnResume() {
        UserManager.getInstance().init(app, KeyPage("", "", "", ""), ApiUrls.apiBaseUrl, "official")
        // The stored user is SVIP before the page opens, so the page finishes itself during setup.
        SpUtils.put(app, "USERINFO", """{"id":"u1","token":"t1","is_svip":true}""")
        assertTrue(openVip().isFinishing)
    }
}
