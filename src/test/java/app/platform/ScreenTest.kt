/*
 * Robolectric tests for shared platform helpers: the foreground notification, fragment routing
 * through KueRouter, the PermissionX rationale dialog, route query parsing, the snackbar queue and
 * the tab adapter. The small classes at the top give each test something to host: a bare service,
 * two empty fragments and an AppCompat activity. KueRouter, SnackbarManager, NotificationConfig
 * and ARouter are shared singletons or objects, so each test first sets the state it depends on.
 * Work posted to the main looper runs only when a test advances it, through idle() or an explicit
 * idleFor.
 */
package app.platform

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notification.ForegroundNotifier
import app.permission.PermissionRationaleEnabled
import app.recycler.OnItemClickListener
import app.recycler.TabAdapter
import app.router.KueRouter
import app.snackbar.SnackbarManager
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.welrorio.data.TabEntityItem
import com.mx.welrorio.mine.R
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.dialog.RationaleDialog
import com.permissionx.guolindev.request.ChainTask
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import config.NotificationConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Service with no binding, there only so ForegroundNotifier gets a real Service whose foreground
 * calls Robolectric records.
 */
class GuardService : Service() {
    override fun onBind(intent: Intent?) = null
}

/**
 * Empty fragments registered as the two test routes; the router's effect is read from which of
 * these classes sit in the fragment manager.
 */
class PageA : Fragment() {
    override fun onCreateView(i: android.view.LayoutInflater, c: ViewGroup?, s: Bundle?): View = FrameLayout(requireContext())
}

class PageB : Fragment() {
    override fun onCreateView(i: android.view.LayoutInflater, c: ViewGroup?, s: Bundle?): View = FrameLayout(requireContext())
}

/**
 * Holds the routed fragments, the permission builder and the tab list in these tests.
 */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // AppCompat widgets need an AppCompat theme, and it has to be set before super.onCreate
        // for the activity to use it.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    /**
     * Runs everything posted to the main looper within one second of simulated time, which is
     * enough for the fragment transactions in these tests to finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun serviceGetsForegroundNotificationWithConfiguredTitleAndId() {
        val service = Robolectric.setupService(GuardService::class.java)
        // With id 0 configured, the notification takes Process.myPid() as its id. The second round
        // with 42 shows that a nonzero id is used as given. The same service is reused, so the
        // shadow reports whichever call came last.
        NotificationConfig.instance.setup(NotificationConfig.Info("Guard on", "running", android.R.drawable.ic_dialog_info), 0)
        ForegroundNotifier.startForegroundNotification(service)
        val shadow = shadowOf(service)
        assertEquals(Process.myPid(), shadow.lastForegroundNotificationId)
        assertEquals("Guard on", shadow.lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        NotificationConfig.instance.setup(NotificationConfig.Info("Guard on", "running", android.R.drawable.ic_dialog_info), 42)
        ForegroundNotifier.startForegroundNotification(service)
        assertEquals(42, shadow.lastForegroundNotificationId)
        // Android 12 refuses a pending intent that doesn't say whether it is mutable.
        assertTrue(shadowOf(shadow.lastForegroundNotification.contentIntent).flags and PendingIntent.FLAG_IMMUTABLE != 0)
    }

    @Test
    fun pushShowsRoutedFragmentDropsQuickSecondPushAndForwardPopsBack() {
        // Registers the two test paths directly in ARouter's route table, so KueRouter can resolve
        // them to PageA and PageB without generated route groups.
        ARouter.getInstance().addRouteGroup { atlas ->
            atlas["/ktest/a"] = RouteMeta.build(RouteType.FRAGMENT, PageA::class.java, "/ktest/a", "ktest", null, -1, Int.MIN_VALUE)
            atlas["/ktest/b"] = RouteMeta.build(RouteType.FRAGMENT, PageB::class.java, "/ktest/b", "ktest", null, -1, Int.MIN_VALUE)
        }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // push adds fragments to this activity's supportFragmentManager, which is why the
        // assertions read fm.
        KueRouter.context = activity
        // Moving the last push time a second into the past lets the first push count as not quick.
        // The push of /ktest/b right after it falls inside the drop window and is ignored, leaving
        // only PageA as the current path.
        KueRouter.setLastPushTime(KueRouter.getLastPushTime() - 1000)
        val fm = activity.supportFragmentManager

        KueRouter.push("/ktest/a")
        KueRouter.push("/ktest/b")
        idle()
        assertEquals(listOf(PageA::class.java), fm.fragments.map { it.javaClass })
        assertEquals("/ktest/a", KueRouter.getCurrentPath())

        // Backdating by 500 ms is enough for this push to go through. Its map argument arrives in
        // the fragment's arguments, with the list as a string array list, and PageA stays added
        // but hidden.
        KueRouter.setLastPushTime(KueRouter.getLastPushTime() - 500)
        KueRouter.push("/ktest/b", mapOf("tags" to listOf("lake", "hill")))
        idle()
        val b = fm.fragments.single { it is PageB }
        assertTrue(b.isVisible)
        assertEquals(listOf("lake", "hill"), b.requireArguments().getStringArrayList("tags"))
        assertFalse(fm.fragments.single { it is PageA }.isVisible)

        // Forward to the path on top leaves the stack as it is.
        KueRouter.forward("/ktest/b")
        idle()
        assertTrue(b.isVisible)

        // Forwarding to a path lower in the stack pops what lies above it, so PageB is removed and
        // PageA is the only fragment and visible.
        KueRouter.forward("/ktest/a")
        idle()
        assertEquals(listOf(PageA::class.java), fm.fragments.map { it.javaClass })
        assertTrue(fm.fragments[0].isVisible)
    }

    @Test
    fun permissionRationaleShowsPermissionXDialogWhosePositiveButtonAsksAgain() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The platform's camera group, which a device defines and Robolectric's package manager lacks.
        shadowOf(activity.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
            name = "android.permission-group.CAMERA"
            labelRes = activity.resources.getIdentifier("permgrouplab_camera", "string", "android")
            icon = android.R.drawable.ic_menu_camera
        })
        val builder = PermissionX.init(activity).permissions(Manifest.permission.CAMERA)
        val askedAgain = mutableListOf<List<String>>()
        // A ChainTask that only records requestAgain. Both scopes throw if touched, so the test
        // also fails if the rationale path asks for them.
        val task = object : ChainTask {
            override fun getExplainScope(): ExplainScope = error("not used")
            override fun getForwardScope(): ForwardScope = error("not used")
            override fun request() {}
            override fun requestAgain(permissions: List<String>) { askedAgain += permissions }
            override fun finish() {}
        }
        // The positive button must close the dialog and call requestAgain exactly once, with the
        // same permission list.
        PermissionRationaleEnabled(builder, task).showRationale(listOf(Manifest.permission.CAMERA), "camera for the map", "OK")
        // The cast fails if the latest dialog Robolectric recorded is anything other than a
        // RationaleDialog.
        val dialog = ShadowDialog.getLatestDialog() as RationaleDialog
        assertTrue(dialog.isShowing)
        dialog.positiveButton.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(listOf(Manifest.permission.CAMERA)), askedAgain)
    }

    @Test
    fun parseParamsTypesStrAndIntValues() {
        // The suffix after the underscore picks the type: _int becomes an Int, and _str becomes a
        // URL-decoded String, so West%20Lake reads back as West Lake. An unknown suffix such as _x
        // keeps the value as a String under the stripped key. A pair without '=' is dropped, and
        // the path before '?' adds nothing.
        val params = KueRouter.parseParams("/ktest/a?id_int=3&name_str=West%20Lake&tag_x=y&bad")
        assertEquals(mapOf("id" to 3, "name" to "West Lake", "tag" to "y"), params)
    }

    /**
     * Test callback that logs each call in events and passes it on to the manager, taking the
     * place of the snackbar view the manager would otherwise drive.
     */
    private class Bar(val events: MutableList<String>) : SnackbarManager.Callback {
        override fun onShown() {
            events += "shown"
            SnackbarManager.getInstance().onShown(this)
        }

        override fun onDismissed(event: Int) {
            events += "dismissed $event"
            SnackbarManager.getInstance().onDismissed(this)
        }
    }

    @Test
    fun snackbarsShowQueueAndTimeOut() {
        val manager = SnackbarManager.getInstance()
        val first = Bar(mutableListOf())
        val second = Bar(mutableListOf())
        // A bar with duration -1 shows at once. Showing another with duration 0 dismisses the
        // current one with event 4 before the new one shows.
        manager.show(-1, first)
        assertEquals(listOf("shown"), first.events)
        manager.show(0, second)
        assertEquals(listOf("shown", "dismissed 4"), first.events)
        assertEquals(listOf("shown"), second.events)

        // Duration 0 times out after exactly 2750 ms of looper time with event 2: at 2749 ms it is
        // still showing, and one more millisecond dismisses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2749))
        assertEquals(listOf("shown"), second.events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("shown", "dismissed 2"), second.events)

        val short = Bar(mutableListOf())
        // Duration -1 has timed out by 1500 ms.
        manager.show(-1, short)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(listOf("shown", "dismissed 2"), short.events)

        val sticky = Bar(mutableListOf())
        // Duration -2 never times out, even after five minutes. The explicit dismiss leaves the
        // shared manager with no bar showing for later tests.
        manager.show(-2, sticky)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(listOf("shown"), sticky.events)
        manager.dismiss(sticky, 0)
    }

    @Test
    fun tabAdapterBindsItemsAndClickReportsTheItem() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val items = listOf(TabEntityItem(1, "Lake", ""), TabEntityItem(2, "Hill", ""))
        val adapter = TabAdapter(items)
        var clicked: TabEntityItem? = null
        adapter.clickListener = object : OnItemClickListener<TabEntityItem> {
            override fun onItemClick(data: TabEntityItem?, view: View, position: Int) {
                clicked = data
            }
        }
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter
        activity.setContentView(list)
        // Without a measure and layout pass, the RecyclerView creates no children. With an exact
        // 1080 by 400 size, both horizontal items get views, so child 1 is the second item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)

        val row = list.getChildAt(1)
        assertEquals("Hill", row.findViewById<AppCompatTextView>(R.id.title).text.toString())
        // Clicking the row calls clickListener with the bound item, compared here by equality with
        // items[1].
        row.performClick()
        assertEquals(items[1], clicked)
    }
}
