/*
 * Checks the statistics pipeline. Events from EventTracker and SearchActivity clicks are stored as
 * rows in LogDatabase's table_log and later posted in batches to the ApiServer's /stats/upload,
 * which keeps each body. Ad and DSP events from StatsReporter are expected to skip the table and
 * post at once. setUp gives each test a fresh server, database singleton and reporter, with a
 * batch size of 3. start() replaces the reporter singleton to act as a new app run, and rows left
 * over from an earlier run are only sent then. Storing and uploading happen off the test thread,
 * so every check polls with waitFor.
 */
package stats

import android.app.Application
import android.os.Looper
import android.util.Base64
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import apiserver.ApiServer
import com.mx.welrorio.R
import com.mx.welrorio.component.SearchActivity
import db.LogDatabase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import settings.BlackListConfig
import settings.StatsConfig
import settings.StatsUserInfo
import tracking.EventTracker

@RunWith(AndroidJUnit4::class)
class StatsReporterTest {
    private lateinit var server: ApiServer
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = ApiServer.start()
        // Forces getInstance to rebuild the database singleton for this test's application instead
        // of keeping one from an earlier test.
        LogDatabase.instance = null
        // Only blacklistedSubEventsAndAdActsAreDropped sets a blacklist; every other test runs
        // without one.
        StatsReporter.blackList = null
        // With 3, the third pending row triggers an upload; tearDown sets it back to 30.
        StatsReporter.setBatchSize(3)
        start()
    }

    @After
    fun tearDown() {
        server.stop()
        StatsReporter.instance = null
        StatsReporter.setBatchSize(30)
    }

    /** What the app does at SDK init (a new run starts a new reporter). */
    private fun start(): StatsReporter {
        // Nulling the singleton makes getInstance build a new reporter. Its appId and user info
        // reappear in uploads as "ap", "uid" and "ls".
        StatsReporter.instance = null
        return StatsReporter.getInstance(app, StatsConfig().apply { appId = "app1" }, StatsUserInfo("u1", "ls1"))
    }

    /**
     * Counts every row, or only rows whose state equals the argument, passed as a string bind
     * value; with no filter the bind array is null.
     */
    private fun rows(state: Int? = null): Int {
        val sql = "select count(*) from table_log" + if (state == null) "" else " where state = ?"
        LogDatabase.getInstance(app).rawQuery(sql, state?.let { arrayOf("$it") }).use {
            it.moveToFirst(); return it.getInt(0)
        }
    }

    /**
     * Unlike the VIP test's helper, this one never idles the main looper, so it only waits on work
     * done by background threads.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Each payload carries its events in the "et" array, and each event carries its name in "en".
     */
    private fun events(body: String): List<JSONObject> {
        val et = JSONObject(body).getJSONArray("et")
        return (0 until et.length()).map { et.getJSONObject(it) }
    }

    private fun names(body: String) = events(body).map { it.getString("en") }.toSet()

    /**
     * Opening the screen and the first click leave two pending rows with no upload. The second
     * click makes three, which sends them all in one batch and deletes them.
     */
    @Test
    fun searchScreenEventsAreStoredAndTheThirdUploadsTheBatch() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.quanqiu).performClick()
        // Runs the click's posted main-thread work so the event reaches the reporter.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("two rows") { rows(0) == 2 }
        assertTrue(server.uploads().isEmpty())

        activity.findViewById<TextView>(R.id.guonei).performClick()
        waitFor("the batch upload and delete") { server.uploads().size == 1 && rows() == 0 }
        val body = JSONObject(server.uploads()[0])
        assertEquals("app1", body.getString("ap"))
        assertEquals("Android", body.getString("ai"))
        assertEquals("app", body.getString("apy"))
        // These device and app fields are only checked for presence, since their values depend on
        // the test environment.
        for (key in listOf("udi", "vc", "vn", "os", "md", "ba", "w", "h", "ct", "sv")) assertTrue(key, body.has(key))
        assertEquals(setOf("ss_s", "ss_qq", "ss_gn"), names(server.uploads()[0]))
        val first = events(server.uploads()[0]).first()
        assertEquals("u1", first.getString("uid"))
        assertEquals("ls1", first.getString("ls"))
    }

    @Test
    fun onlyTheOldestBatchIsSentAndTheRestWaits() {
        // Parameters map to 1-based keys p1, p2, p3, and the empty second one is left out of kv.
        listOf("e1", "e2", "e3", "e4", "e5").forEach { EventTracker.track(it, "s", listOf("a", "", "c")) }
        waitFor("rows left after the batch") { server.uploads().size == 1 && rows() == 2 }
        assertEquals(setOf("e1", "e2", "e3"), names(server.uploads()[0]))
        val kv = events(server.uploads()[0]).first().getJSONObject("kv")
        assertEquals("a", kv.getString("p1"))
        assertEquals("c", kv.getString("p3"))
        assertFalse(kv.has("p2"))
        assertEquals(2, rows(0))
        Thread.sleep(200)
        assertEquals(1, server.uploads().size)

        start()
        waitFor("the rest sent at next start") { server.uploads().size == 2 && rows() == 0 }
        assertEquals(setOf("e4", "e5"), names(server.uploads()[1]))
    }

    @Test
    fun failedUploadPutsRowsBackAndTheNextStartSendsThem() {
        server.failUploads(true)
        listOf("f1", "f2", "f3").forEach { EventTracker.onEvent(it) }
        waitFor("the refused upload") { server.requests().any { it.path == "/stats/upload" } }
        waitFor("rows pending again") { rows(1) == 0 && rows(0) == 3 }
        assertTrue(server.uploads().isEmpty())

        server.failUploads(false)
        start()
        waitFor("the retry") { server.uploads().size == 1 && rows() == 0 }
        assertEquals(setOf("f1", "f2", "f3"), names(server.uploads()[0]))
    }

    @Test
    fun blacklistedSubEventsAndAdActsAreDropped() {
        // The map drops the sub-event "bad" of event "pay", and the list drops the ad act "click".
        // Stored rows hold their event as Base64-encoded JSON in msg.
        StatsReporter.blackList = BlackListConfig(hashMapOf("pay" to arrayListOf("bad")), arrayListOf("click"))
        EventTracker.track("pay", "bad", listOf("x"))
        EventTracker.event("pay").track("ok")
        waitFor("the allowed row") { rows() == 1 }
        LogDatabase.getInstance(app).rawQuery("select msg from table_log", null).use {
            it.moveToFirst()
            assertEquals("ok", JSONObject(String(Base64.decode(it.getString(0), Base64.DEFAULT))).getString("sub_en"))
        }

        StatsReporter.instance.onAdEvent(hashMapOf<String, Any>("act" to "click"))
        StatsReporter.instance.onAdEvent(hashMapOf<String, Any>("act" to "show"))
        waitFor("the allowed ad event") { server.uploads().isNotEmpty() }
        // Waits for any late upload of the dropped click before checking that only "show" arrived.
        Thread.sleep(200)
        assertEquals(1, server.uploads().size)
        assertEquals("show", JSONObject(server.uploads()[0]).getJSONObject("kv").getString("act"))
    }

    @Test
    fun adAndDspEventsUploadOnePayloadEachAtOnce() {
        StatsReporter.instance.onAdEvent(hashMapOf<String, Any>("act" to "show", "ln" to "116.4", "la" to "39.9"))
        StatsReporter.instance.onDspEvent(hashMapOf<String, Any>("act" to "req", "ln" to "1"))
        waitFor("two payloads") { server.uploads().size == 2 }
        val byType = server.uploads().map { JSONObject(it) }.associateBy { it.getString("apy") }
        val ad = byType.getValue("app_ad")
        assertEquals("116.4", ad.getString("ln"))
        assertEquals("39.9", ad.getString("la"))
        assertEquals("show", ad.getJSONObject("kv").getString("act"))
        assertFalse(ad.getJSONObject("kv").has("ln"))
        assertEquals("u1", ad.getJSONObject("kv").getString("uid"))
        val dsp = byType.getValue("app_public_dsp")
        assertEquals("req", dsp.getJSONObject("kv").getString("act"))
        assertEquals("1", dsp.getJSONObject("kv").getString("ln"))
        assertEquals("app1", dsp.getString("ap"))
        assertEquals(0, rows())
    }
}
