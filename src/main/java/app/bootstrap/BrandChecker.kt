/*
 * Compares the device manufacturer with a name, ignoring case, so "abc" matches "ABC".
 */
package app.bootstrap

import android.os.Build

object BrandChecker {
    @JvmStatic
    fun isBrand(brand: String): Boolean = Build.MANUFACTURER.equals(brand, ignoreCase = true)
}
