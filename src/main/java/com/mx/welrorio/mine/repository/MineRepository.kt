/*
 * Fetches the tab list from MineApi asynchronously and publishes the result into a MutableLiveData
 * the caller supplies. loadTabList enqueues the Retrofit call with TabDataCallback, which posts
 * the parsed body on success and null on a network failure or a non-2xx response, so observers
 * must treat null as a failed load.
 */
package com.mx.welrorio.mine.repository

import androidx.lifecycle.MutableLiveData
import com.agile.frame.network.NetworkApi
import com.mx.welrorio.data.TabEntity
import util.Logger
import api.MineApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.config.ApiUrls

object MineRepository {

    /**
     * Built on first access, against ApiUrls.apiBaseUrl.
     */
    private val mineApi: MineApi by lazy {
        NetworkApi.instance.createService(MineApi::class.java, ApiUrls.apiBaseUrl)
    }

    fun loadTabList(tabListData: MutableLiveData<TabEntity>) {
        mineApi.tabList().enqueue(TabDataCallback(tabListData))
    }

    class TabDataCallback(private val tabListData: MutableLiveData<TabEntity>) :
        Callback<TabEntity> {
        override fun onFailure(call: Call<TabEntity>, t: Throwable) {
            // postValue works from any thread, so this does not depend on which thread delivers
            // the callback.
            tabListData.postValue(null)
            Logger.e("MineRes", t.toString())
        }

        override fun onResponse(call: Call<TabEntity>, response: Response<TabEntity>) {
            if (response.isSuccessful) {
                tabListData.postValue(response.body())
            } else {
                tabListData.postValue(null)
                Logger.e("MineRes", "特权接口异常")
            }
        }
    }

}
