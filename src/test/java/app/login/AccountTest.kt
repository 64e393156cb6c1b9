/*
 * Robolectric tests of UserManager's login and logout flows and of the settings and about screens,
 * run against a local ApiServer. Before each test, ARouter and UserManager are pointed at a new
 * server and the in-memory user is cleared, so only the stored token and user record carry across.
 * Asynchronous answers are awaited with waitFor, and server errors are queued with failNext before
 * the call that should meet them.
 */
package app.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import app.config.H5Urls
import callback.LoginCallback
import callback.LogoutCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.common.configs.Constants
import com.mx.user.data.KeyPage
import com.mx.user.data.UserInfo
import com.mx.welrorio.R
import com.mx.welrorio.component.SecretsActivity
import com.mx.welrorio.mine.component.AboutActivity
import com.mx.welrorio.mine.component.SettingActivity
import com.mx.welrorio.mine.vip.ConfirmDialog
import com.umeng.umverify.UMVerifyHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import token.TokenStore
import util.SpUtils

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: ApiServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val um get() = UserManager.getInstance()

    @Before
    fun setUp() {
        server = ApiServer.start()
        // ARouter's internal context is set by reflection so that the screens' navigation works
        // without ARouter.init.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
        um.init(app, KeyPage("wx-id", "wx-secret", "um-key", "um-secret"), server.url, "test")
        restart()
    }

    @After
    fun tearDown() {
        server.stop()
        // Resets the static one-click answer so a token from one test does not carry into the
        // next; oneClickUnavailableShowsItsMessage relies on it being null.
        UMVerifyHelper.loginTokenAnswer = null
    }

    /** What a new process sees: nothing in memory, only what was stored. */
    private fun restart() {
        // Replaces only the in-memory user with an empty UserInfo; the stored token and record
        // remain, so loadUserInfo must read them back.
        UserManager::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.set(um, UserInfo())
    }

    private fun waitFor(cond: () -> Boolean) {
        // Polls up to 250 times 20 ms, about five seconds, running due main-looper tasks before
        // each check so that posted callbacks and toasts take place.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    private fun stored() = SpUtils.get(app, "USERINFO", "") as String
    private fun loggedIn() = TokenStore.getToken().isNotEmpty() && stored().isNotEmpty()
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun weChatLogin() {
        um.exchangeWeChatCode("code-1")
        waitFor { loggedIn() }
    }

    @Test
    fun deviceIdLoginStoresUserAndTokenAndLoadsAfterRestart() {
        um.loginWithDeviceId("device-1")
        waitFor { loggedIn() }
        val token = TokenStore.getToken()
        // The token written to TokenStore must also be inside the stored user.
        assertEquals(token, um.loadUserInfo().token)
        restart()
        val user = um.loadUserInfo()
        assertEquals(token, user.token)
        // After restart these values can come only from storage, which shows the login stored both
        // records.
        assertEquals(user.id, SpUtils.get(app, "USER_ID", ""))
    }

    @Test
    fun serverErrorShowsMessageAndStoresNothing() {
        // The next device-login request gets error code 1 with this message, and the message must
        // be shown as the toast.
        server.failNext("/api/user/login_device", 1, "device refused")
        um.loginWithDeviceId("device-1")
        waitFor { toast() == "device refused" }
        assertEquals("", stored())
        assertEquals("", TokenStore.getToken())
    }

    @Test
    fun loginFailuresAreShownAndReachTheirCallback() {
        // An error answer without a message.
        server.failNext("/api/user/login_device", 1, null)
        um.loginWithDeviceId("device-1")
        // Without a server message, the manager falls back to its own fixed text.
        waitFor { toast() == "一键登录失败，请重试" }
        // WeChat answers an error instead of an openid.
        um.exchangeWeChatCode("")
        waitFor { toast() == "登录失败，请求微信错误" }
        var failure: String? = null
        server.failNext("/api/user/quick_login", 1, "expired")
        um.quickLogin(object : LoginCallback {
            override fun onSuccess(userInfo: UserInfo?) {}
            // quickLogin must hand the server's message to the given callback.
            override fun onFailure(message: String?) { failure = message }
        })
        waitFor { failure == "expired" }
        // The carrier gives a token but the server can't be reached.
        ShadowToast.reset()
        // With the server stopped, the request that follows the carrier token fails at the network
        // level.
        server.stop()
        UMVerifyHelper.loginTokenAnswer = """{"code":"600000","msg":"ok","token":"quick-1"}"""
        um.startVerify()
        waitFor { toast() == "一键登录失败，请重试" }
        assertEquals("", stored())
    }

    @Test
    fun weChatCodeLogsInAsRealUser() {
        weChatLogin()
        restart()
        assertTrue(um.loadUserInfo().isIs_real)
        assertEquals(TokenStore.getToken(), um.loadUserInfo().token)
    }

    @Test
    fun oneClickTokenLogsIn() {
        // This prepared answer carries token quick-1, which startVerify must turn into a full
        // login.
        UMVerifyHelper.loginTokenAnswer = """{"code":"600000","msg":"ok","token":"quick-1"}"""
        um.startVerify()
        waitFor { loggedIn() }
        assertEquals(TokenStore.getToken(), um.loadUserInfo().token)
    }

    @Test
    fun oneClickUnavailableShowsItsMessage() {
        // With no prepared answer, as tearDown leaves it, one-click login is reported as
        // unavailable.
        um.startVerify()
        waitFor { toast() == "one-click login not available" }
        assertEquals("", stored())
    }

    @Test
    fun requestWeChatLoginWithoutWeChatSaysNotInstalled() {
        // The toast is checked without waitFor, so it must be shown synchronously, with no server
        // call.
        um.requestWeChatLogin()
        assertEquals("您还未安装微信客户端", toast())
    }

    @Test
    fun logoutClearsTokenAndUser() {
        weChatLogin()
        var result: Boolean? = null
        um.logout { result = it }
        waitFor { result != null }
        assertTrue(result!!)
        assertEquals("", TokenStore.getToken())
        assertEquals("", stored())
        assertEquals(null, um.loadUserInfo().token)
    }

    @Test
    fun failingLogoutQuickCallsBackFalseWithMessage() {
        weChatLogin()
        server.failNext("/api/user/logout_quick", 1, "cannot cancel")
        var result: Boolean? = null
        um.logoutQuick(LogoutCallback { result = it })
        // Both the false result and the server's message toast must arrive, and the user stays
        // logged in.
        waitFor { result != null && toast() == "cannot cancel" }
        assertFalse(result!!)
        assertTrue(loggedIn())
    }

    @Test
    fun settingsForNewUserHideLogoutAndRowsOpenPages() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A test starts with nobody logged in, so the logout and cancellation rows are hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.logout).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cl_cancellation).visibility)
        assertEquals("1.1.2", screen.findViewById<TextView>(R.id.tv_version).text.toString())
        screen.findViewById<View>(R.id.cl_agreement).performClick()
        assertOpened(H5Urls.userPageUrl)
        screen.findViewById<View>(R.id.cl_privacy).performClick()
        assertOpened(H5Urls.secretPageUrl)
    }

    @Test
    fun settingsLogoutPostsStatusAndCloses() {
        weChatLogin()
        var status: Boolean? = null
        // The observer is attached before the click so that the posted false status is caught.
        LiveEventBus.get("login_status", Boolean::class.java).observeForever { status = it }
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val logout = screen.findViewById<View>(R.id.logout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        waitFor { screen.isFinishing }
        assertEquals(false, status)
        assertEquals("", TokenStore.getToken())
    }

    @Test
    fun settingsCancellationAsksThenLogsOutQuick() {
        weChatLogin()
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.cl_cancellation).performClick()
        // Running the looper commits the dialog fragment shown under the tag backDialog, so it can
        // be found.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("backDialog") as ConfirmDialog
        dialog.requireView().findViewById<View>(R.id.confirm).performClick()
        waitFor { screen.isFinishing }
        assertEquals("", TokenStore.getToken())
        // The request log shows that cancellation used the logout_quick endpoint.
        assertTrue(server.requests().any { it.path.endsWith("/api/user/logout_quick") })
    }

    @Test
    fun aboutShowsVersionLinksAndDebugToastOnTenthTap() {
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(Constants.debugName(), screen.findViewById<TextView>(R.id.text_version).text.toString())
        screen.findViewById<View>(R.id.text_user_agreement).performClick()
        assertOpened(H5Urls.userPageUrl)
        screen.findViewById<View>(R.id.text_privacy_policy).performClick()
        assertOpened(H5Urls.secretPageUrl)
        val hidden = screen.findViewById<View>(R.id.hideView)
        val before = toast()
        // Nine taps must leave the latest toast unchanged and the tenth shows the debug toast, so
        // the threshold is exactly ten.
        repeat(9) { hidden.performClick() }
        assertEquals(before, toast())
        hidden.performClick()
        assertTrue(toast()!!.startsWith(Constants.debugHeader()))
    }

    private fun assertOpened(url: String) {
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the next activity the app asked to start; both rows open SecretsActivity with the
        // page address in its url extra.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SecretsActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("url"))
    }
}
