/*
 * Looks up the manifest meta-data again on every call, with no caching. Bundle.getString gives
 * null for a numeric or boolean value, so such an entry also falls back.
 */
package app.bootstrap

import android.content.pm.PackageManager
import com.mx.common.BaseApplication

object AppInfo {
    /** Reads string values from the application's manifest meta-data; the package name when absent. */
    object ConfigHolder {
        fun getConfig(key: String): String {
            val app = BaseApplication.application
            val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
            return meta?.getString(key) ?: app.packageName
        }
    }
}
