// Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api:location): the
// options are only kept; the stand-in client gives one fix per start whatever they say.
package com.amap.api.location

class AMapLocationClientOption {
    private var mode = AMapLocationMode.Hight_Accuracy
    private var intervalMillis = 2000L
    private var once = false

    fun setLocationMode(mode: AMapLocationMode) = apply { this.mode = mode }
    fun setInterval(millis: Long) = apply { intervalMillis = millis }
    fun setOnceLocation(once: Boolean) = apply { this.once = once }

    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }
}
