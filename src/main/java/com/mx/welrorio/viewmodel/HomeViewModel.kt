/*
 * Holds the data behind a home screen and fetches it over the network on request. Each load method
 * builds a map of string parameters, wraps it in a JSONObject, gets a call from a service created
 * by NetworkApi against ApiUrls.apiBaseUrl, and enqueues it so it runs asynchronously. The
 * callback posts the outcome into one private MutableLiveData per kind of content, which callers
 * reach through the matching getter. Because LiveData keeps its latest value, a caller may observe
 * before or after calling load. The methods share no state beyond these holders, though the
 * recommend, region and city loaders all call the same recommend endpoint.
 */
package com.mx.welrorio.viewmodel

import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.agile.frame.base.viewmodel.BaseViewModel
import com.agile.frame.network.NetworkApi
import com.mx.common.configs.Constants
import com.mx.welrorio.data.HomeResult
import com.mx.welrorio.data.HotSpotEntity
import com.mx.welrorio.data.RecommendEntity
import api.HomeService
import app.config.ApiUrls
import tracking.EventTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import asytime.ApiResult
import asytime.AsyTimeApi
import asytime.AsyTimeConfig
import java.net.URLEncoder

class HomeViewModel : BaseViewModel() {
    
    /**
     * Each list holder keeps the latest result of its own load method. An empty list means the
     * server answered with a non-zero or missing error_code; some loaders also post an empty list
     * when the request fails.
     */
    private val featuredList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    private val recommendList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    private val regionList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    private val cityList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    private val topicList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    private val latestList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    private val hotSpotList: MutableLiveData<List<HotSpotEntity>> = MutableLiveData()

    private val categoryList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    /**
     * Receives the "data" object of the config response, or null when the request fails or the
     * response is not usable.
     */
    private val configData: MutableLiveData<JSONObject> = MutableLiveData()

    /**
     * Set only by refreshAsyTime, and only after a response whose code is 0.
     */
    private val asyTimeConfig: MutableLiveData<AsyTimeConfig> = MutableLiveData()

    /**
     * Page and size are sent as strings, so the defaults give page "1" with page_size "8". The
     * parameters carry no region_type, which is what sets this request apart from loadRegion and
     * loadCity on the same endpoint.
     */
    fun loadRecommend(page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String>()
        params["page"] = page
        params["page_size"] = pageSize
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).recommend(JSONObject(params))
        // With no call to enqueue, nothing is posted and recommendList keeps whatever value it
        // had.
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<RecommendEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<RecommendEntity>>>,
                response: Response<HomeResult<List<RecommendEntity>>>
            ) {
                // A body with error_code 0 passes. A null body, a null error_code or any other
                // code, for example 1, falls through to the empty list.
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    // If error_code is 0 but data is absent, this posts null rather than an empty
                    // list, so observers must handle both.
                    recommendList.postValue(response.body()?.data)
                } else {
                    recommendList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<RecommendEntity>>>,
                t: Throwable
            ) {
            }

        })
    }

    /**
     * The holder itself is returned, not a read-only view, so callers can also set values on it.
     */
    fun getRecommendList(): MutableLiveData<List<RecommendEntity>> {
        return recommendList
    }

    /**
     * Identifies the client with qid and ver taken from Constants. Unlike most list loaders, it
     * posts null on a transport failure as well, so an observer always hears back once the call is
     * enqueued.
     */
    fun loadConfig() {
        val params = HashMap<String, String>()
        params["qid"] = Constants.qid
        params["ver"] = Constants.ver

        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).config(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<JSONObject> {
            override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                val body = response.body()
                // An error_code that is absent or not numeric reads as -1, and a null body gives a
                // null code; both take the else branch.
                val code = body?.optInt("error_code", -1)
                if (code != null && code == 0) {
                    // A data that is missing or is not an object posts null. This runs only after
                    // error_code has read as 0.
                    val data = body?.optJSONObject("data")
                    configData.postValue(data)
                } else {
                    configData.postValue(null)
                }
            }

            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                configData.postValue(null)
            }
        })
    }

    /**
     * The coroutine records a tracking event and then calls refreshAsyTime, which only enqueues
     * and returns, so the coroutine ends quickly. Being in GlobalScope, it is not cancelled when
     * this ViewModel is cleared.
     */
    fun startAsyTimeTask() {
        GlobalScope.launch {
            EventTracker.event("asyTimeConfig").track("getAsyTime")
            refreshAsyTime()
        }
    }

    fun getAsyTimeConfig(): MutableLiveData<AsyTimeConfig> {
        return asyTimeConfig
    }

    /**
     * Sends the device maker as device_brand and stores the returned AsyTimeConfig. Only a code of
     * 0 posts a value; any other code or a failure leaves asyTimeConfig unchanged.
     */
    fun refreshAsyTime() {
        val params = HashMap<String, String>()
        var manufacturer = Build.MANUFACTURER
        // URL encoding happens before the emptiness check below. An empty string stays empty after
        // encoding, so the fallback still works; a value with a space, such as "Foo Bar", is sent
        // as "Foo+Bar".
        manufacturer = URLEncoder.encode(manufacturer, "UTF-8")
        // Fall back to the brand when the manufacturer is empty
        params["device_brand"] =
            if (manufacturer.isNullOrEmpty()) URLEncoder.encode(Build.BRAND, "UTF-8") else manufacturer
        val call = NetworkApi.instance.createService(
            AsyTimeApi::class.java,
            ApiUrls.apiBaseUrl
        ).asyTime(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<ApiResult<AsyTimeConfig>> {
            override fun onResponse(
                call: Call<ApiResult<AsyTimeConfig>>,
                response: Response<ApiResult<AsyTimeConfig>>
            ) {
                // Here the success field is code, not error_code as in the home loaders, because
                // the response type is ApiResult rather than HomeResult.
                if (response.body() != null &&
                    response.body()?.code != null &&
                    response.body()?.code == 0
                ) {
                    // Any exception raised while reading data or posting it is logged and dropped,
                    // so no value is posted in that case.
                    try {
                        val data = response.body()?.data
                        asyTimeConfig.postValue(data)
                    } catch (e: Exception) {
                        Log.e("RefreshAsyTime", "startRefreshAsyTimeTask 保活开关 Exception=${e.message}")
                    }
                }
            }

            override fun onFailure(call: Call<ApiResult<AsyTimeConfig>>, t: Throwable) {
            }

        })
    }

    /**
     * Returns the holder filled by loadHotSpot.
     */
    fun getHotSpotList(): MutableLiveData<List<HotSpotEntity>> {
        return hotSpotList
    }

    /**
     * Unlike loadRecommend, a transport failure also posts an empty list, so hotSpotList gets a
     * value for every enqueued call.
     */
    fun loadHotSpot(page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String>()
        params["page"] = page
        params["page_size"] = pageSize
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).hotSpot(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<HotSpotEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<HotSpotEntity>>>,
                response: Response<HomeResult<List<HotSpotEntity>>>
            ) {
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    hotSpotList.postValue(response.body()?.data)
                } else {
                    hotSpotList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<HotSpotEntity>>>,
                t: Throwable
            ) {
                hotSpotList.postValue(ArrayList())
            }

        })
    }

    fun getCategoryList(): MutableLiveData<List<RecommendEntity>> {
        return categoryList
    }

    /**
     * The map allows null values because cid is nullable; by default cid is the empty string
     * rather than null. Failures post an empty list, as in loadHotSpot.
     */
    fun loadCategory(cid: String? = "", page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String?>()
        params["cid"] = cid
        params["page"] = page
        params["page_size"] = pageSize
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).category(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<RecommendEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<RecommendEntity>>>,
                response: Response<HomeResult<List<RecommendEntity>>>
            ) {
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    categoryList.postValue(response.body()?.data)
                } else {
                    categoryList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<RecommendEntity>>>,
                t: Throwable
            ) {
                categoryList.postValue(ArrayList())
            }

        })
    }

    /**
     * Same endpoint and parameters as loadRecommend, plus region_type. Results go only to
     * regionList.
     */
    fun loadRegion(regionType: String, page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String>()
        params["page"] = page
        params["page_size"] = pageSize
        params["region_type"] = regionType
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).recommend(JSONObject(params))
        // A null call returns without posting, leaving regionList unchanged.
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<RecommendEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<RecommendEntity>>>,
                response: Response<HomeResult<List<RecommendEntity>>>
            ) {
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    regionList.postValue(response.body()?.data)
                } else {
                    regionList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<RecommendEntity>>>,
                t: Throwable
            ) {
            }

        })
    }

    /**
     * Returns the holder filled by loadRegion.
     */
    fun getRegionList(): MutableLiveData<List<RecommendEntity>> {
        return regionList
    }

    fun getTopicList(): MutableLiveData<List<RecommendEntity>> {
        return topicList
    }

    /**
     * Calls the topic endpoint with only page and page_size. The result goes to topicList, using
     * the same error_code rule as loadRecommend.
     */
    fun loadTopic(page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String>()
        params["page"] = page
        params["page_size"] = pageSize
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).topic(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<RecommendEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<RecommendEntity>>>,
                response: Response<HomeResult<List<RecommendEntity>>>
            ) {
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    topicList.postValue(response.body()?.data)
                } else {
                    topicList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<RecommendEntity>>>,
                t: Throwable
            ) {
            }

        })
    }

    /**
     * Builds the same request as loadRegion. The only difference is the target holder, so calling
     * both with one regionType sends two identical requests whose results land in different
     * holders.
     */
    fun loadCity(regionType: String, page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String>()
        params["page"] = page
        params["page_size"] = pageSize
        params["region_type"] = regionType
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).recommend(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<RecommendEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<RecommendEntity>>>,
                response: Response<HomeResult<List<RecommendEntity>>>
            ) {
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    cityList.postValue(response.body()?.data)
                } else {
                    cityList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<RecommendEntity>>>,
                t: Throwable
            ) {
            }

        })
    }

    /**
     * Returns the holder filled by loadCity.
     */
    fun getCityList(): MutableLiveData<List<RecommendEntity>> {
        return cityList
    }

    /**
     * Calls the featured endpoint. A response with error_code 0 and a data list of, say, eight
     * items posts those eight, and any other code posts an empty list.
     */
    fun loadFeatured(page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String>()
        params["page"] = page
        params["page_size"] = pageSize
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).featured(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<RecommendEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<RecommendEntity>>>,
                response: Response<HomeResult<List<RecommendEntity>>>
            ) {
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    featuredList.postValue(response.body()?.data)
                } else {
                    featuredList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<RecommendEntity>>>,
                t: Throwable
            ) {
            }

        })
    }

    fun getFeaturedList(): MutableLiveData<List<RecommendEntity>> {
        return featuredList
    }

    /**
     * A null value here stands for a failed request, a non-zero or missing error_code, or a
     * missing "data" object; observers cannot tell these cases apart.
     */
    fun getConfigData(): MutableLiveData<JSONObject> {
        return configData
    }

    /**
     * Returns the holder filled by loadLatest.
     */
    fun getLatestList(): MutableLiveData<List<RecommendEntity>> {
        return latestList
    }

    /**
     * Calls the latest endpoint with only page and page_size. The result goes to latestList, using
     * the same error_code rule as the other home loaders.
     */
    fun loadLatest(page: String = "1", pageSize: String = "8") {
        val params = HashMap<String, String>()
        params["page"] = page
        params["page_size"] = pageSize
        val call = NetworkApi.instance.createService(
            HomeService::class.java,
            ApiUrls.apiBaseUrl
        ).latest(JSONObject(params))
        if (call == null) return
        call.enqueue(object : Callback<HomeResult<List<RecommendEntity>>> {

            override fun onResponse(
                call: Call<HomeResult<List<RecommendEntity>>>,
                response: Response<HomeResult<List<RecommendEntity>>>
            ) {
                if (response.body() != null &&
                    response.body()?.error_code != null &&
                    response.body()?.error_code == 0
                ) {
                    latestList.postValue(response.body()?.data)
                } else {
                    latestList.postValue(ArrayList())
                }
            }

            override fun onFailure(
                call: Call<HomeResult<List<RecommendEntity>>>,
                t: Throwable
            ) {
            }

        })
    }
}
