/*
 * Estimates, in pixels, how tall the top screen cutout and the navigation bar are.
 * getTopCutoutHeight first uses the real DisplayCutout safe inset from the top activity's window.
 * Only when that is zero does it try reflective and feature-flag detectors in a fixed order, and
 * the first positive detector supplies the size. hasAnyNotch ORs the same detectors together with
 * a plain cutout check. Nothing is cached, so every call re-reads the application, the top
 * activity and the system properties. Cutout results also depend on that activity's decor view
 * being attached when the call is made.
 */
package app.util

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.view.DisplayCutout
import android.view.ViewConfiguration

import com.mx.common.BaseApplication
import com.mx.common.FullScreenBaseActivity
import com.mx.common.utils.ScreenUtils

import java.lang.reflect.InvocationTargetException

object ScreenInsetHelper {

    /**
     * Reflectively calls the static hidden SystemProperties.get(String). Any Throwable, or an API
     * level below KITKAT, leaves the result null.
     */
    private fun getSystemProperty(): String? {
        var ret: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getDeclaredMethod("get", String::class.java)
                get.isAccessible = true
                val k = ""
                ret = get.invoke(null, k) as String
            } catch (e: Throwable) {
            }
        }
        return ret
    }

    /**
     * Returns 0 below API 28, and also when no cutout is available from the top window.
     */
    private fun getCutoutTopInset(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val cutout = getDisplayCutout()
            return cutout?.safeInsetTop ?: 0
        }
        return 0
    }

    /**
     * Reflectively calls the static getNotchSize(). Index 1 is used only when the array has
     * exactly two entries; any other shape or failure gives 0.
     */
    private fun getHuaweiNotchSize(): Int {
        try {
            val classLoader = BaseApplication.application.classLoader
            val mHwNotchSizeUtilClazz = classLoader?.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = mHwNotchSizeUtilClazz?.getMethod("getNotchSize")
            val ret = get?.invoke(mHwNotchSizeUtilClazz) as IntArray
            if (ret.size == 2) {
                return ret[1]
            }
            return 0
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * A fixed pixel value, not scaled by screen density, returned for the heteromorphism feature
     * branch.
     */
    private fun getFallbackNotchSize(): Int {
        return 80
    }

    /**
     * Converts 32dp to pixels and truncates the result. For example, at density 3.0 this gives 96.
     */
    private fun getFallbackNotchWidth(): Int {
        val width = ScreenUtils.dp2px(32f)
        return width.toInt()
    }

    /**
     * Prefers the framework dimen notch_height and falls back to status_bar_height. The result is
     * 0 when neither resource exists or there is no application.
     */
    private fun getNotchHeightFromResources(): Int {
        var height = 0
        BaseApplication.application?.let { application ->
            val notchLandWidthId = application.resources.getIdentifier("notch_height", "dimen", "android")
            if (notchLandWidthId > 0) {
                height = application.resources.getDimensionPixelSize(notchLandWidthId)
            } else {
                val statusBarHeightId = BaseApplication.application.resources.getIdentifier("status_bar_height", "dimen", "android")
                if (statusBarHeightId > 0) {
                    height = BaseApplication.application.resources.getDimensionPixelSize(statusBarHeightId)
                }
            }
        }
        return height
    }

    private fun hasDisplayCutout(): Boolean {
        val cutout = getDisplayCutout()
        return cutout != null
    }

    private fun hasOppoScreenFeature(): Boolean {
        val pm = BaseApplication.application?.packageManager
        return pm?.hasSystemFeature("com.oppo.feature.screen.heteromorphism") ?: false
    }

    /**
     * The Throwable catch also covers a null or non-Boolean invoke result failing the cast, which
     * then reports false.
     */
    private fun hasHuaweiNotch(): Boolean {
        try {
            val classLoader = BaseApplication.application?.classLoader
            val mHwNotchSizeUtilClazz = classLoader?.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = mHwNotchSizeUtilClazz?.getMethod("hasNotchInScreen")
            return get?.invoke(mHwNotchSizeUtilClazz) as Boolean
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * Reflects only when checkManufacturer() passes. It calls SystemProperties.getInt(key, 0), so
     * an unset property reads as 0.
     */
    private fun getSystemPropertyInt(key: String, ctx: Context?): Int {
        if (checkManufacturer()) {
            try {
                val cl = ctx?.classLoader
                val SystemProperties = cl?.loadClass("android.os.SystemProperties")
                //使用两个参数的SystemProperties.getInt()方法 (String, int)
                val paramTypes = arrayOfNulls<Class<*>>(2)
                paramTypes[0] = String::class.java
                // The primitive int class is needed to match the getInt(String, int) signature;
                // the boxed Integer class would throw NoSuchMethodException.
                paramTypes[1] = Int::class.javaPrimitiveType
                val getInt = SystemProperties?.getMethod("getInt", *paramTypes)
                //参数
                val params = arrayOfNulls<Any?>(2)
                params[0] = key
                params[1] = 0
                return getInt?.invoke(SystemProperties, *params) as Int
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        }
        return 0
    }

    private fun checkManufacturer(): Boolean {
        return "" == Build.MANUFACTURER
    }


    /**
     * True only when the property read returns exactly 1.
     */
    private fun hasSystemNotchFlag(): Boolean {
        val b =  getSystemPropertyInt(
            "", BaseApplication.application.applicationContext) == 1
        return b
    }

    /**
     * Returns null when there is no top activity, the API level is below 28, or the decor view is
     * not yet attached and so has no root insets.
     */
    private fun getDisplayCutout(): DisplayCutout? {
        try {
            val topActivity = FullScreenBaseActivity.getTopActivity()
            val window = topActivity?.window
            val decor = window?.decorView
            if (Build.VERSION.SDK_INT >= 28) {
                val rootWindowInsets = decor?.rootWindowInsets
                if (rootWindowInsets != null) {
                    val displayCutout = rootWindowInsets.displayCutout
                    return displayCutout
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Reflectively calls the static FtFeature.isFeatureSupport with the argument 32. A missing
     * class or any failure gives false.
     */
    fun hasFtNotch(): Boolean {
        try {
            val classLoader = BaseApplication.application?.classLoader
            val mHwNotchSizeUtilClazz = classLoader?.loadClass("android.util.FtFeature")
            val paramTypes = arrayOfNulls<Class<*>>(1)
            paramTypes[0] = Int::class.javaPrimitiveType
            val getFT = mHwNotchSizeUtilClazz?.getMethod("isFeatureSupport", *paramTypes)

            val params = arrayOfNulls<Any>(1)
            params[0] = 32
            return getFT?.invoke(mHwNotchSizeUtilClazz, *params) as Boolean
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * The real cutout inset wins. Otherwise the first true detector decides the value, even when
     * its size lookup returns 0. Example: the inset is 0, the flag is false and hasNotchInScreen
     * is true, so the result is getHuaweiNotchSize().
     */
    fun getTopCutoutHeight(): Int {
        val cutoutInset = getCutoutTopInset()
        if (cutoutInset > 0) return cutoutInset
        val hasTopPadding = when {
            hasSystemNotchFlag() -> {
                getNotchHeightFromResources()
            }

            hasHuaweiNotch() -> {
                getHuaweiNotchSize()
            }

            hasOppoScreenFeature() -> {
                getFallbackNotchSize()
            }

            hasFtNotch() -> {
                getFallbackNotchWidth()
            }


            else -> {
                0
            }
        }
        return hasTopPadding

    }

    fun hasAnyNotch(): Boolean {
        // Unlike getTopCutoutHeight, a non-null cutout counts here even when its top inset is 0.
        // The detectors short-circuit from left to right.
        return hasHuaweiNotch() || hasOppoScreenFeature() || hasFtNotch() || hasDisplayCutout() || hasSystemNotchFlag()
    }


    /**
     * Reads the framework bool config_showNavigationBar. A property value of "1" forces false and
     * "0" forces true. Without that resource, it assumes a navigation bar exists whenever there is
     * no permanent menu key.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    fun hasNavigationBar(context: Context): Boolean {
        val isNav: Boolean
        val rs = context.resources
        val id = rs.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id != 0) {
            var hasNav = rs.getBoolean(id)
            val navOverride = getSystemProperty()
            isNav = if ("1" == navOverride) {
                false
            } else if ("0" == navOverride) {
                true
            } else {
                hasNav
            }

        } else { // Check for keys
            isNav = !ViewConfiguration.get(context).hasPermanentMenuKey()
        }
        return isNav
    }

    /**
     * Returns 0 when there is no application, no navigation bar, or no navigation_bar_height
     * resource.
     */
    fun getNavigationBarHeight(): Int {
        var result = 0
        BaseApplication.application?.let {
            if (hasNavigationBar(it)) {
                val resources = it.resources
                val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId)
                }
            }
        }
        return result
    }

}
