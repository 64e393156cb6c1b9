/*
 * Declares the home screen's POST calls, each sending a JSON body. Recommend, category, topic,
 * featured and latest answer with a HomeResult list of RecommendEntity, and hot spot with a list
 * of HotSpotEntity. Config answers with a raw JSONObject, which NetworkApi's JSONObject converter
 * reads without going through Gson.
 */
package api

import com.mx.welrorio.data.HomeResult
import com.mx.welrorio.data.HotSpotEntity
import com.mx.welrorio.data.RecommendEntity
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface HomeService {
    @POST("api/home/recommend")
    fun recommend(@Body body: JSONObject): Call<HomeResult<List<RecommendEntity>>>?

    @POST("api/home/config")
    fun config(@Body body: JSONObject): Call<JSONObject>?

    @POST("api/home/hot_spot")
    fun hotSpot(@Body body: JSONObject): Call<HomeResult<List<HotSpotEntity>>>?

    @POST("api/home/category")
    fun category(@Body body: JSONObject): Call<HomeResult<List<RecommendEntity>>>?

    @POST("api/home/topic")
    fun topic(@Body body: JSONObject): Call<HomeResult<List<RecommendEntity>>>?

    @POST("api/home/featured")
    fun featured(@Body body: JSONObject): Call<HomeResult<List<RecommendEntity>>>?

    @POST("api/home/latest")
    fun latest(@Body body: JSONObject): Call<HomeResult<List<RecommendEntity>>>?
}
