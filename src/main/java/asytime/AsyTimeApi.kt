/*
 * Declares the keep-alive config call, which posts a JSON body and answers with an ApiResult of
 * AsyTimeConfig.
 */
package asytime

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AsyTimeApi {
    @POST("api/config/asy_time")
    fun asyTime(@Body body: JSONObject): Call<ApiResult<AsyTimeConfig>>?
}
