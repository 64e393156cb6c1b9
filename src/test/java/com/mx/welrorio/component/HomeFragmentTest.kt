/*
 * Robolectric tests of the home fragment inside MainActivity, run against a local ApiServer that
 * is started before each test and stopped after it. Each test builds MainActivity, idles the main
 * looper, then drives the fragment's views by clicks and reads the map camera, the distance label,
 * popups and started intents. Replies come from the server on other threads, so waitFor polls a
 * condition while it advances the looper. setUp clears the location property, so no test begins
 * with a fix, and it stores isNew as false, which is the state in which homeJob finds the NewPop
 * shown.
 */
package com.mx.welrorio.component

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import apiserver.ApiServer
import app.home.fragments.HotSpotDialog
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.mx.welrorio.MainActivity
import com.mx.welrorio.R
import com.mx.welrorio.view.NewPop
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_home.*
import java.time.Duration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class HomeFragmentTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = ApiServer.start()
        // Clears any fix an earlier test left in the property, so launch starts without a
        // location.
        System.clearProperty(AMapLocationClient.PROPERTY)
        MMKV.defaultMMKV()?.putBoolean("isNew", false)
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared again so that the fix homeJob sets cannot carry over to later tests in the same
        // JVM.
        System.clearProperty(AMapLocationClient.PROPERTY)
    }

    private fun launch(): HomeFragment {
        // setup runs create, start and resume; the cast below fails if some other fragment
        // occupies R.id.main_pager.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.main_pager) as HomeFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls cond for at most 5000 ms of wall time. Each round sleeps 10 ms so server threads can
     * answer, then runs the main looper over 100 ms of clock so posted and delayed callbacks fire.
     * On timeout an IllegalStateException names what was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun clickItem(rv: RecyclerView, position: Int) {
        // A RecyclerView that was never laid out has no view holders, so it is measured and laid
        // out at 1080x1920 first; the !! fails if the position falls outside that area.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun app() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())

    private fun nextStarted(): Intent? = app().nextStartedActivity

    private fun latestPopup(): PopupWindow? = app().latestPopupWindow

    /**
     * Idling after the click lets handlers posted by the click run before the assertions.
     */
    private fun click(v: View) { v.performClick(); idle() }

    @Test
    fun homeJob() {
        val f = launch()
        // A lambda, so each call reads the camera as it stands after the latest click.
        val camera = { f.map.map.cameraPosition }

        // New user: NewPop lists items; tapping one opens the scenery page and sets "isNew".
        val pop = f.childFragmentManager.findFragmentByTag("newpop") as NewPop
        // The tag lookup and cast fail if launch did not show the NewPop.
        val popRv = pop.requireView().findViewById<RecyclerView>(R.id.new_pop_rv)
        waitFor("new pop items") { (popRv.adapter?.itemCount ?: 0) > 0 }
        clickItem(popRv, 0)
        idle()
        assertTrue(nextStarted()!!.component!!.className.endsWith("SceneryWebActivity"))
        assertTrue(MMKV.defaultMMKV()!!.getBoolean("isNew", false))
        // Besides starting the page and setting the flag, the tap removes the NewPop.
        assertTrue(!pop.isAdded)

        // Recommend list: page 1, then load-more appends page 2.
        waitFor("recommend page 1") { f.recommend_rv.adapter!!.itemCount == 8 }
        // The pull-up gesture reaches the layout's load-more listener.
        val listener = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
        (listener.get(f.refreshView) as OnLoadMoreListener).onLoadMore(f.refreshView)
        // The reflective call above skips touch handling entirely. Any count above page 1's 8
        // shows that page 2 was appended rather than swapped in.
        waitFor("recommend page 2") { f.recommend_rv.adapter!!.itemCount > 8 }

        // No fix yet: "+" steps by one from the map's starting zoom (10), "-" steps back, the label follows.
        click(f.map_add)
        // The label is derived from the camera zoom: 11 shows 10km and 10 shows 20km.
        // distanceBands checks the same mapping through formatDistance.
        assertEquals(11f, camera().zoom)
        assertEquals("10km", f.distance.text.toString())
        click(f.map_mius)
        assertEquals(10f, camera().zoom)
        assertEquals("20km", f.distance.text.toString())

        // Locate without a fix: toast, and a new request; the device then has a fix.
        System.setProperty(AMapLocationClient.PROPERTY, "30.25,120.16")
        // The property set above holds the coordinates the coming fix should report, latitude
        // 30.25 and longitude 120.16. The first tap only toasts and requests a location, and the
        // wait below checks that the camera reaches that latitude.
        click(f.position)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("定位"))
        waitFor("fix") { camera().target.latitude == 30.25 }
        // Once the fix lands the camera is at zoom 7. A second position tap, now with a fix, zooms
        // to 13.
        assertEquals(7f, camera().zoom)
        click(f.position)
        assertEquals(13f, camera().zoom)

        // Styles: 0-2 set the native map type, 3-5 go to the web map.
        click(f.map_style)
        // The style menu is the latest PopupWindow shown, and its content view holds one view per
        // style.
        val styles = latestPopup()!!.contentView
        click(styles.findViewById(R.id.gd_wx))
        assertEquals(AMap.MAP_TYPE_SATELLITE, f.map.map.mapType)
        click(styles.findViewById(R.id.td_dz))
        // A web style hides the native map with INVISIBLE rather than GONE and sends setMapType to
        // the web view's JavaScript.
        assertEquals(View.INVISIBLE, f.map.visibility)
        assertTrue(shadowOf(f.map_webview).lastEvaluatedJavascript.contains("setMapType"))
        // call invokes a method the page can reach. The location string it returns carries the
        // fix's latitude.
        assertTrue((f.map_webview.call("getLocation", "") as String).contains("30.25"))
        click(styles.findViewById(R.id.gd_bz))
        assertEquals(AMap.MAP_TYPE_NORMAL, f.map.map.mapType)

        // Hot spots dialog lists items.
        click(f.hot_spots)
        val dialog = f.childFragmentManager.findFragmentByTag("dialog") as HotSpotDialog
        val hotRv = dialog.requireView().findViewById<RecyclerView>(R.id.hot_spot_rv)
        waitFor("hot spots") { (hotRv.adapter?.itemCount ?: 0) > 0 }
        dialog.dismiss()

        // Search opens SearchActivity; its result moves the map (14 for a non-SVIP user).
        while (nextStarted() != null) { }
        // The empty loop above drains the started-activity queue, so the next nextStarted returns
        // the intent from this click.
        click(f.search_layout)
        assertTrue(nextStarted()!!.component!!.className.endsWith("SearchActivity"))
        // Calls onActivityResult directly with request code 1000 and RESULT_OK, carrying the
        // coordinates a search result would return.
        f.onActivityResult(1000, Activity.RESULT_OK, Intent().putExtra("latitude", 22.5).putExtra("longitude", 114.0))
        assertEquals(22.5, camera().target.latitude, 0.0)
        assertEquals(14f, camera().zoom)
    }

    @Test
    fun vipCapAndZoomClamp() {
        val f = launch()
        val camera = { f.map.map.cameraPosition }
        // The web map asks for the location before any style was picked.
        assertTrue((f.map_webview.call("getLocation", "") as String).contains("\"scale\":10"))
        // getLocation above reports scale 10, the starting zoom. From 10, twenty steps down would
        // reach -10, but the zoom stops at its floor of 3.
        repeat(20) { click(f.map_mius) }
        assertEquals(3f, camera().zoom)
        // Eleven steps up from 3 reach 14, which is still below the non-SVIP limit.
        repeat(11) { click(f.map_add) }
        assertEquals(14f, camera().zoom)
        // A non-SVIP camera reaching 15 shows the VIP popup and stays at 15.
        click(f.map_add)
        val popup = latestPopup()!!
        assertTrue(popup.isShowing)
        // A further plus while the popup is showing leaves the zoom at 15.
        click(f.map_add)
        assertEquals(15f, camera().zoom)
        // The web map reporting 16 is capped the same way.
        popup.dismiss()
        // getZoom echoes 16 back to the page, but it shows the dismissed popup again and the label
        // reads 200m.
        assertEquals(16, f.map_webview.call("getZoom", 16))
        assertTrue(popup.isShowing)
        assertEquals("200m", f.distance.text.toString())
        // The popup's button opens the VIP page with from=1.
        click(popup.contentView.findViewById(R.id.to_vip_layout))
        var intent = nextStarted()
        // Skips intents started earlier, such as those from launch, until it finds the one for
        // VipActivity; the !! fails if none was queued.
        while (intent != null && !intent.component!!.className.endsWith("VipActivity")) intent = nextStarted()
        assertEquals("1", intent!!.getStringExtra("from"))
    }

    @Test
    fun distanceBands() {
        // formatDistance needs no attached view, so a bare HomeFragment is enough. Each pair below
        // is a zoom and the label text its band gives.
        val f = HomeFragment()
        assertEquals("3000km", f.formatDistance(2f))
        assertEquals("3000m", f.formatDistance(12.3f))
        assertEquals("500m", f.formatDistance(15f))
        assertEquals("50m", f.formatDistance(18f))
        assertEquals("200km", f.formatDistance(18.5f))
    }
}
