/*
 * Answers app and device facts from the process-wide BaseApplication.application, reading each one
 * fresh on every call; nothing is cached here. The udi is made on demand through DeviceIdentifier
 * and kept in default MMKV, while getUdiNew is simply the Android id.
 */
package device

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import app.util.DeviceIdentifier
import com.mx.common.BaseApplication
import com.tencent.mmkv.MMKV
import token.TokenStore

/** App version and phone build facts; device identity: the app's own uuid (udi), Android id, screen, channel (qid), network, token. */
object DeviceInfo {
    @Suppress("DEPRECATION")
    private fun packageInfo() = BaseApplication.application.packageManager.getPackageInfo(BaseApplication.application.packageName, 0)

    @JvmStatic
    fun getVersion(): String = getVersionName()

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getVersionCode(): Int = packageInfo().versionCode

    /**
     * A package without a version name answers an empty string.
     */
    @JvmStatic
    fun getVersionName(): String = packageInfo().versionName ?: ""

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun getModel(): String = Build.MODEL

    @JvmStatic
    fun getBrand(): String = Build.BRAND

    @JvmStatic
    fun getUdi(): String {
        // An empty or missing stored udi triggers ensureUuid before the value is read again; if it
        // is still missing, or MMKV is unavailable, the answer is an empty string.
        if (MMKV.defaultMMKV()?.getString(DeviceIdentifier.uuidKey, "").isNullOrEmpty()) DeviceIdentifier.ensureUuid()
        return MMKV.defaultMMKV()?.getString(DeviceIdentifier.uuidKey, "") ?: ""
    }

    @JvmStatic
    fun getUdiNew(): String = getAndroidId()

    /** IMEI and the telephony device id are not readable by ordinary apps since Android 10. */
    @JvmStatic
    fun getImei(slot: Int): String = ""

    @JvmStatic
    fun getDeviceId(): String = ""

    @JvmStatic
    fun getAndroidId(): String =
        Settings.Secure.getString(BaseApplication.application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun getScreenWidth(): Int = BaseApplication.application.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = BaseApplication.application.resources.displayMetrics.heightPixels

    /** The distribution channel id (also the channel BaseApplication gives UMConfigure). */
    @JvmStatic
    fun getQid(): String = "official"

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkType(): String {
        val manager = BaseApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Uses the deprecated active-network info: its type name in lower case, e.g. WIFI becomes
        // wifi, or none when no network is active.
        return manager.activeNetworkInfo?.typeName?.lowercase() ?: "none"
    }

    @JvmStatic
    fun getToken(): String = TokenStore.getToken()
}
