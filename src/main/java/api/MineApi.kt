/*
 * Declares the GET call for the mine page's tab list, parsed into TabEntity.
 */
package api

import com.mx.welrorio.data.TabEntity
import retrofit2.Call
import retrofit2.http.GET

interface MineApi {
    @GET("api/mine/tab_list")
    fun tabList(): Call<TabEntity>
}
