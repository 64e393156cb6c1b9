/*
 * Reports whether the device has a usable network by asking the application's ConnectivityManager
 * for its active connection.
 */
package app.config

import android.content.Context
import android.net.ConnectivityManager
import com.mx.common.BaseApplication

/**
 * 检查网络是否可用
 * @return true 表示网络可用，false 表示网络不可用
 */
fun isNetworkAvailable(): Boolean {
    // BaseApplication.currentApplication must be set, since a null there reaches the non-null
    // cast, which throws instead of returning false.
    val manager = BaseApplication.currentApplication?.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager

    // 获取当前活跃的网络连接信息
    val activeNetworkInfo = manager.activeNetworkInfo

    // 检查是否有可用的网络连接
    return activeNetworkInfo != null && activeNetworkInfo.isAvailable
}
