package device

import android.os.Build
import com.mx.common.BaseApplication

/** App version and phone build facts. */
object DeviceInfo {
    @Suppress("DEPRECATION")
    private fun packageInfo() = BaseApplication.application.packageManager.getPackageInfo(BaseApplication.application.packageName, 0)

    @JvmStatic
    fun getVersion(): String = getVersionName()

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getVersionCode(): Int = packageInfo().versionCode

    @JvmStatic
    fun getVersionName(): String = packageInfo().versionName ?: ""

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun getModel(): String = Build.MODEL

    @JvmStatic
    fun getBrand(): String = Build.BRAND
}
