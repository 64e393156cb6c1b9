// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api:location), i.e. the
// device's position fix. Each startLocation posts one fix to the main thread at the position in
// the system property "amap.location" ("latitude,longitude"); while that property is empty the
// device has no fix and nothing is delivered.
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context?) {
    private var listener: AMapLocationListener? = null
    private var option: AMapLocationClientOption? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        this.option = option
    }

    fun startLocation() {
        val setting = System.getProperty(PROPERTY).orEmpty()
        // With no fix nothing reaches the listener, while the AMap client hands it a failed fix
        // with a nonzero error code.
        if (setting.isBlank()) return
        val (lat, lng) = setting.split(",").map { it.trim().toDouble() }
        val fix = AMapLocation("amap").apply {
            latitude = lat
            longitude = lng
        }
        handler.post { listener?.onLocationChanged(fix) }
    }

    fun stopLocation() {
        handler.removeCallbacksAndMessages(null)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    companion object {
        const val PROPERTY = "amap.location"
    }
}
