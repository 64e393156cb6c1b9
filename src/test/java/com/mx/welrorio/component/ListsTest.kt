/*
 * Robolectric tests of the paged lists: SearchActivity's text search and region tabs, the VR tab's
 * topic and hot-spot lists, DetailsActivity's category list, and the paid-item gate. Each test
 * runs against a local ApiServer and starts signed in with an empty UserInfo, written straight
 * into the UserManager singleton by reflection. Lists fill asynchronously, so waitFor polls counts
 * while advancing the looper clock. pull feeds synthetic touch events to the SmartRefreshLayout
 * wrapping each RecyclerView to trigger load-more or refresh, and taps lay the list out first,
 * then read the started intent or the activity result.
 */
package com.mx.welrorio.component

import android.content.Intent
import java.time.Duration
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View.MeasureSpec
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import apiserver.ApiServer
import app.login.UserManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.mx.user.data.UserInfo
import com.mx.welrorio.MainActivity
import com.mx.welrorio.R
import com.tencent.mmkv.MMKV
import com.mx.welrorio.data.RecommendEntity
import com.mx.welrorio.data.SearchBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vr.VrFragment

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private lateinit var server: ApiServer
    /**
     * A getter, so every use fetches the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = ApiServer.start()
        // An empty UserInfo is not SVIP, which the first taps in paidItemTapGoesToVipUnlessSvip
        // rely on to reach the VIP page.
        signIn(UserInfo())
    }

    @After
    fun tearDown() = server.stop()

    /** The user UserManager holds in memory (its login flow is AccountTest's job). */
    private fun signIn(user: UserInfo) =
        UserManager::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.set(UserManager.getInstance(), user)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            // Advances the clock too, so the refresh layout's animations run to their listeners.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Every list fragment here keeps its RecyclerView under R.id.rv; requireView throws if the
     * fragment has no view yet.
     */
    private fun rv(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.rv)
    /**
     * Gives 0 while no adapter is set, so waits can poll before the list is wired up.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    private fun tap(rv: RecyclerView, position: Int) {
        // The list is laid out 20000 px tall so every row of a loaded page gets a view holder,
        // since findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The user scrolls to the list's end and keeps pulling up (load more), or to its top and pulls down (refresh). */
    private fun pull(rv: RecyclerView, up: Boolean = true) {
        // The cast requires the list's direct parent to be the refresh layout.
        val layout = rv.parent as SmartRefreshLayout
        // A drag that starts while a refresh or load animation is running is not taken as a new
        // gesture, so this waits for the None state first.
        waitFor("refresh layout at rest") { layout.state == RefreshState.None }
        rv.scrollToPosition(if (up) count(rv) - 1 else 0)
        // Re-measuring and laying out at the current size applies the scroll before the touches
        // are judged.
        rv.measure(MeasureSpec.makeMeasureSpec(rv.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rv.height, MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        val t = SystemClock.uptimeMillis()
        // All events share the down time t. They are dispatched to the layout rather than the
        // list, so the layout can take the drag, and each event is recycled after use.
        val touch = { action: Int, y: Float -> MotionEvent.obtain(t, t, action, 100f, y, 0).let { layout.dispatchTouchEvent(it); it.recycle() } }
        // The upward drag runs y from 300 down to 20 in steps of 10, which is 29 points. The
        // downward drag runs from 20 to 1000, which is 99 points.
        val ys = (if (up) 300 downTo 20 else 20..1000).step(10).map { it.toFloat() }
        touch(MotionEvent.ACTION_DOWN, ys.first())
        ys.drop(1).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, ys.last())
    }

    /**
     * The non-null return type makes a call with nothing queued throw here.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun searchListsMatchingPlacesWithPointsAndReturnsTheTappedOne() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val input = a.findViewById<AutoCompleteTextView>(R.id.input_edittext)
        // Reads the names the search adapter holds, by its poiFieId field.
        val rows = { a.mAdapter!!.data.map { (it as SearchBean).poiFieId } }
        input.setText("park")
        idle()
        // 7 places match, 2 of them have no point.
        assertEquals(listOf("Central Park", "Hyde Park", "Yellowstone National Park", "Olympic Forest Park", "Jingshan Park"), rows())
        input.setText("no such place")
        idle()
        assertEquals(emptyList<String>(), rows())
        // Surrounding spaces and lower case still match "Hyde Park".
        input.setText("  hyde ")
        idle()
        assertEquals(listOf("Hyde Park"), rows())
        tap(a.findViewById(R.id.search_rv), 0)
        // The tap sets result code 1001, puts the row's longitude and latitude in the result
        // intent, and finishes the activity.
        assertEquals(1001, shadowOf(a).resultCode)
        assertEquals(-0.165708, shadowOf(a).resultIntent.getDoubleExtra("longitude", 0.0), 1e-9)
        assertEquals(51.507268, shadowOf(a).resultIntent.getDoubleExtra("latitude", 0.0), 1e-9)
        assertTrue(a.isFinishing)
    }

    @Test
    fun searchTabsSwitchBetweenRegionListsThatLoadMore() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // fragmentList holds the two region fragments, destructured in tab order.
        val (domestic, global) = a.fragmentList
        waitFor("region 1 page 1") { count(rv(domestic)) == 8 }
        assertEquals("西湖", (rv(domestic).adapter as BaseQuickAdapter<*, *>).data[0].let { (it as RecommendEntity).name })
        // A list whose view is built again handles each page once.
        val loads = { server.requests().count { it.path == "/api/home/recommend" } }
        // loads counts the recorded requests to the recommend path, taken from every request the
        // server received in this test.
        val before = loads()
        // Detach then attach destroys and rebuilds the fragment's view. Exactly one more request
        // shows the rebuilt list loaded page 1 once, not once per view it has had.
        a.supportFragmentManager.beginTransaction().detach(domestic).commitNow()
        a.supportFragmentManager.beginTransaction().attach(domestic).commitNow()
        waitFor("region 1 reloaded") { loads() == before + 1 }
        // Lets the refresh layout's settle animations finish before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        pull(rv(domestic))
        // Page 2 adds a single item, taking the count from 8 to 9.
        waitFor("region 1 page 2") { count(rv(domestic)) == 9 }
        // A short page ends paging: pulling up again asks for nothing more.
        pull(rv(domestic))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(9, count(rv(domestic)))
        // Looks in the request body for the page sent as a string, for example "page":"2".
        val asked = { page: Int -> server.requests().any { it.path == "/api/home/recommend" && it.body.contains("\"page\":\"$page\"") } }
        assertTrue(asked(2) && !asked(3))

        // Tapping quanqiu hides the first region and shows the second; guonei below switches back.
        a.findViewById<TextView>(R.id.quanqiu).performClick()
        idle()
        assertTrue(global.isVisible && domestic.isHidden)
        waitFor("region 2 page 1") { count(rv(global)) == 8 }
        assertEquals("埃菲尔铁塔", ((rv(global).adapter as BaseQuickAdapter<*, *>).data[0] as RecommendEntity).name)
        pull(rv(global))
        waitFor("region 2 page 2") { count(rv(global)) == 9 }

        a.findViewById<TextView>(R.id.guonei).performClick()
        idle()
        assertTrue(domestic.isVisible && global.isHidden)
    }

    @Test
    fun vrListsLoadAndAChoicenessTapOpensItsCategoryInDetails() {
        MMKV.defaultMMKV()?.putBoolean("isNew", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.tab_vr).performClick()
        idle()
        val vr = main.supportFragmentManager.fragments.first { it is VrFragment }
        // The first child of VrFragment is the free-topics list shown at start.
        val free = vr.childFragmentManager.fragments[0]
        val freeRv = rv(free)
        // Two spans make the topics a staggered two-column grid.
        assertEquals(2, (freeRv.layoutManager as StaggeredGridLayoutManager).spanCount)
        waitFor("topics page 1") { count(freeRv) == 8 }
        pull(freeRv)
        // Page 2 adds 3 topics, 8 to 11. The refresh below replaces both pages with page 1's 8.
        waitFor("topics page 2") { count(freeRv) == 11 }
        pull(freeRv, up = false)
        waitFor("topics refreshed") { count(freeRv) == 8 }

        vr.requireView().findViewById<TextView>(R.id.tab_choiceness).performClick()
        idle()
        // The identity check picks the one child that is not the free list, the hot-spot list the
        // tab click added.
        val hot = vr.childFragmentManager.fragments.first { it !== free }
        val hotRv = rv(hot)
        waitFor("hot spots page 1") { count(hotRv) == 8 }
        pull(hotRv)
        waitFor("hot spots page 2") { count(hotRv) == 10 }
        // Drains intents queued by earlier navigation, so next returns the one from the tap.
        while (shadowOf(app).nextStartedActivity != null) Unit
        tap(hotRv, 0)
        val intent = next()
        assertEquals(DetailsActivity::class.java.name, intent.component!!.className)

        // Builds DetailsActivity from the exact intent the tap started, so its extras decide the
        // title and content text.
        val d = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        assertEquals("外滩", d.findViewById<TextView>(R.id.name_toolbar).text.toString())
        assertEquals("热门景点：外滩", d.findViewById<TextView>(R.id.content).text.toString())
        val dRv = d.findViewById<RecyclerView>(R.id.rv)
        waitFor("category page 1") { count(dRv) == 8 }
        pull(dRv)
        waitFor("category page 2") { count(dRv) == 11 }
    }

    @Test
    fun paidItemTapGoesToVipUnlessSvip() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val list = rv(a.fragmentList[0])
        waitFor("region 1") { count(list) == 8 }
        // Row 1 is paid (is_free 2), row 0 free.
        tap(list, 1)
        next().let { assertTrue(it.component!!.className.endsWith("VipActivity")); assertEquals("7", it.getStringExtra("from")) }
        tap(list, 0)
        next().let { assertTrue(it.component!!.className.endsWith("SceneryWebActivity")); assertEquals("西湖", it.getStringExtra("title")) }

        // Parsed with Gson, so the fields take their JSON names. With is_svip true, paid row 1
        // opens its scenery page, whose URL ends in the row's id 2, instead of going to
        // VipActivity.
        signIn(Gson().fromJson("{\"token\":\"t1\",\"is_svip\":true}", UserInfo::class.java))
        tap(list, 1)
        next().let {
            assertTrue(it.component!!.className.endsWith("SceneryWebActivity"))
            assertEquals("黄山", it.getStringExtra("title"))
            assertTrue(it.getStringExtra("url")!!.endsWith("/h5/Scenery?id=2"))
        }
    }
}
