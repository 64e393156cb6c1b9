/*
 * Robolectric tests that drive HomeViewModel's loaders and MineRepository against a local
 * ApiServer. They check both what lands in each LiveData and what the server received. Every test
 * starts a fresh server and clears the token in setUp, then stops the server in tearDown. load()
 * is the common path: it clears the target LiveData and runs the loader, then alternates idling
 * the main looper with short sleeps until a value is posted or five seconds pass. failNext makes
 * the next request to one path answer with an error code, which shows how each loader reports
 * failure.
 */
package com.agile.frame.network

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import apiserver.ApiServer
import com.mx.welrorio.data.TabEntity
import com.mx.welrorio.mine.repository.MineRepository
import com.mx.welrorio.viewmodel.HomeViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import token.TokenStore

/** HomeViewModel loaders, MineRepository and the header rules against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkLoadersTest {
    private lateinit var server: ApiServer
    /**
     * JUnit builds a new instance for each test method, so each test gets its own HomeViewModel
     * and LiveData.
     */
    private val vm = HomeViewModel()

    @Before fun setUp() { server = ApiServer.start(); TokenStore.setToken("") }

    @After fun tearDown() { server.stop() }

    /** Runs the load, then waits (idling the main looper) until the LiveData got a value. */
    private fun <T> load(data: MutableLiveData<T>, action: () -> Unit): T? {
        // Cleared first so that a value left by an earlier load is not taken for this load's
        // result.
        data.value = null
        val before = server.requests().size
        action()
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (data.value != null) return data.value
            Thread.sleep(20)
        }
        // On timeout, the request must at least have gone out. Returning null then lets a test
        // assert that a reply posted nothing.
        assertTrue("request sent", server.requests().size > before)
        return null
    }

    /**
     * For loads whose result is null and so can't be awaited through load(). It waits up to five
     * seconds for n recorded requests, then 100 ms more and an idle so the response handler has
     * posted.
     */
    private fun waitRequests(n: Int) {
        val end = System.currentTimeMillis() + 5000
        while (server.requests().size < n && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun recommendFamilyPagesAndFilters() {
        val p1 = load(vm.getRecommendList()) { vm.loadRecommend("1") }!!.map { it.id }
        val p2 = load(vm.getRecommendList()) { vm.loadRecommend("2") }!!.map { it.id }
        // Pages hold eight items, so paging through 18 gives 1..8, 9..16 and then 17 and 18.
        assertEquals((1..8).toList(), p1)
        val p3 = load(vm.getRecommendList()) { vm.loadRecommend("3") }!!.map { it.id }
        assertEquals((9..16).toList(), p2)
        assertEquals(listOf(17, 18), p3) // short last page
        assertEquals((1..7).toList() + 14, load(vm.getRegionList()) { vm.loadRegion("1") }!!.map { it.id })
        val city = load(vm.getCityList()) { vm.loadCity("2", "1", "4") }!!
        assertEquals(listOf(8, 9, 10, 11), city.map { it.id })
        assertTrue(city[0].images[0].url.startsWith(server.url + "/img/"))
        // After a failed request, the loader posts an empty list rather than null, so load()
        // returns it.
        server.failNext("/api/home/recommend", 7, "down")
        assertEquals(0, load(vm.getRecommendList()) { vm.loadRecommend("1") }!!.size)
    }

    @Test fun listFamiliesTopicFeaturedLatestCategoryHotSpot() {
        val topic = load(vm.getTopicList()) { vm.loadTopic("1", "20") }!!
        assertEquals(11, topic.size)
        assertTrue(topic.none { it.is_free == 2 })
        assertTrue(load(vm.getFeaturedList()) { vm.loadFeatured() }!!.all { it.star == 5 })
        assertEquals(18, load(vm.getLatestList()) { vm.loadLatest() }!![0].id)
        val cat = load(vm.getCategoryList()) { vm.loadCategory("103", "1", "8") }!!
        assertEquals(listOf(6, 12), cat.map { it.id })
        // An empty cid makes the server answer with an error code, which again arrives as an empty
        // list.
        assertEquals(0, load(vm.getCategoryList()) { vm.loadCategory("", "1", "8") }!!.size) // cid missing: error_code
        val hot1 = load(vm.getHotSpotList()) { vm.loadHotSpot("1") }!!
        val hot2 = load(vm.getHotSpotList()) { vm.loadHotSpot("2") }!!
        assertEquals(8, hot1.size)
        assertEquals(2, hot2.size)
        // Consecutive hot spot pages share no ids.
        assertFalse(hot1.map { it.id }.intersect(hot2.map { it.id }.toSet()).isNotEmpty())
    }

    @Test fun configAndAsyTime() {
        val config = load(vm.getConfigData()) { vm.loadConfig() }!!
        assertEquals(3, config.getJSONArray("categories").length())
        assertEquals(1, load(vm.getAsyTimeConfig()) { vm.refreshAsyTime() }!!.open)
        server.failNext("/api/home/config", 9, "no config")
        // Seeded with the old config so that the null afterwards proves a failed reload clears it.
        // load() can't be used here because it waits for a non-null value.
        vm.getConfigData().value = config
        vm.loadConfig()
        waitRequests(server.requests().size + 1)
        assertNull(vm.getConfigData().value)
        server.failNext("/api/config/asy_time", 9, "off")
        // This load takes the full five-second wait, then returns null after checking that the
        // request went out.
        assertNull(load(vm.getAsyTimeConfig()) { vm.refreshAsyTime() }) // a non-zero code posts nothing
    }

    @Test fun mineTabList() {
        val tabs = MutableLiveData<TabEntity>()
        // loadTabList posts into the LiveData it is given rather than into one it owns.
        val entity = load(tabs) { MineRepository.loadTabList(tabs) }!!
        assertEquals(4, entity.data.size)
        assertEquals("全景地图", entity.data[0].name)
    }

    @Test fun headersCarryDeviceInfoAndAuthorizationOnceTokenSet() {
        load(vm.getLatestList()) { vm.loadLatest() }
        val plain = server.requests().last().headers
        // setUp cleared the token, so the first request carries no authorization header.
        assertFalse(plain.containsKey("authorization"))
        assertEquals("android", plain["platform"])
        assertTrue(plain["udi"]!!.isNotEmpty())
        assertTrue(plain.containsKey("ver") && plain.containsKey("device_model") && plain.containsKey("qid"))
        // The body arrives gzipped: the stand-in reads it as gzip because the header says so, and records it decoded.
        assertEquals("gzip", plain["content-encoding"])
        assertEquals("8", JSONObject(server.requests().last().body).getString("page_size"))
        // Once set, the token goes out as the raw authorization value, with no prefix added.
        TokenStore.setToken("tok-42")
        load(vm.getLatestList()) { vm.loadLatest() }
        assertEquals("tok-42", server.requests().last().headers["authorization"])
        assertEquals("/api/home/latest", server.requests().last().path)
    }
}
