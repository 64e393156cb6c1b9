/*
 * Controls an activity's status bar: its color, translucency, icon shade and visibility, through
 * window flags and decor-view systemUiVisibility bits. Shared state links the calls.
 * saveAndSetVisibility stores the prior visibility that restoreStatusBar puts back,
 * setDarkStatusBar records the icon mode that fallbackType reads, and isMiui is fixed once at
 * init. setDarkStatusBar tries two reflection-based icon hooks before the API 23 light-bar flag,
 * and setTransparentStatusBar colors the bar white only once one of them succeeds. On API 19 and
 * 20, a colored view tagged FAKE_STATUS_BAR_ID stands in for the bar.
 */
package app.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.annotation.IdRes

import com.mx.common.R

object StatusBarUtils {
	/**
	 * Zero means nothing usable was saved, and restoreStatusBar then applies the transparent style
	 * instead.
	 */
	private var savedVisibility = 0
	/**
	 * Zero means setDarkStatusBar has not succeeded yet.
	 */
	private var darkModeType: Int = 0 //1：浅色模式；2：黑色模式
	private val STATUS_MASK = 112
	@IdRes
	private val FAKE_STATUS_BAR_ID = R.id.immersiveutil_fake_status_bar_view
	/**
	 * These flags hide the bar and let content take its space. Sticky immersive lets a swipe show
	 * the bar briefly without clearing these bits.
	 */
	private val STATUS_BAR_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN or
			View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

	private val LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE

	val statusBarFlags: Int get() = STATUS_BAR_FLAGS

	val layoutFlags: Int get() = LAYOUT_FLAGS

	/**
	 * Yields 1 only while no icon mode is recorded and the SDK is below 23. For example, on API 22
	 * before any setDarkStatusBar success it is 1, and otherwise it is 0.
	 */
	val fallbackType: Int get() = if (darkModeType == 0 && Build.VERSION.SDK_INT<Build.VERSION_CODES.M) 1 else 0


	val statusBarHeight: Int
		get() {
			val resources = Resources.getSystem()

			// Reads the platform dimen by name. An unknown name gives id 0, and
			// getDimensionPixelSize then throws Resources.NotFoundException.
			val id = resources.getIdentifier("status_bar_height", "dimen", "android")

			return resources.getDimensionPixelSize(id)
		}

	private fun blendColor(colorA: Int, opacity: Int): Int {
		if (opacity == 0) {
			return colorA
		}
		val k = 1 - opacity / 255.0f
		val or = -0x1000000
		val orRed = (((colorA shr 16) and 0xFF) * k + 0.5).toInt() shl 16
		val orGreen = (((colorA shr 8) and 0xFF) * k + 0.5).toInt() shl 8
		val orBlue = ((colorA and 0xFF) * k + 0.5).toInt()
		return or or orRed or orGreen or orBlue
	}

	private fun setMeizuDarkIcon(activity: Activity, dark: Boolean): Boolean {
		// On API 23 and above this always returns false, so setDarkStatusBar moves on to the
		// standard light-bar flag.
		if (Build.VERSION.SDK_INT >= 23) {
			return false
		}
		try {
			val lp = activity.window.attributes
			val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
			val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
			darkFlag.isAccessible = true
			meizuFlags.isAccessible = true
			// The static flag bit is set or cleared in the window attributes' own field, and the
			// attributes are assigned back so the window applies them. Any missing field throws,
			// and the method returns false.
			val bit = darkFlag.getInt(null)
			var value = meizuFlags.getInt(lp)
			if (dark) {
				value = value or bit
			} else {
				value = value and bit.inv()
			}
			meizuFlags.setInt(lp, value)
			activity.window.attributes = lp
		} catch (e: Exception) {
			return false
		}

		return true
	}

	private fun applyFitsSystemWindows(activity: Activity) {
		val contentFrameLayout = activity.findViewById<ViewGroup>(android.R.id.content)
		val count = contentFrameLayout.childCount
		for (i in 0 until count) {
			val v = contentFrameLayout.getChildAt(i)
			if (v is ViewGroup) {
				// With a translucent status bar, each ViewGroup child pads itself by the bar
				// height so content starts below the bar, and clipToPadding keeps drawing out of
				// that padding.
				v.fitsSystemWindows = true
				v.clipToPadding = true
			}
		}
	}

	fun addFakeStatusBar(activity: Activity, colorBlackTextWhiteBg: Int) {
		val contentFrameLayout = activity.findViewById<ViewGroup>(android.R.id.content)
		val view = View(activity)
		val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
		view.setBackgroundColor(colorBlackTextWhiteBg)
		// The view is added last in the content frame with no id, so setStatusBarColor2 does not
		// find or reuse it.
		contentFrameLayout.addView(view, lp)
	}

	fun createStatusBarView(activity: Activity, color: Int): View {
		val statusBarView = View(activity)
		val statusBarParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
		statusBarView.layoutParams = statusBarParams
		statusBarView.setBackgroundColor(color)
		// The id lets setStatusBarColor2 find this view later and recolor it instead of adding a
		// second one.
		statusBarView.id = FAKE_STATUS_BAR_ID
		return statusBarView
	}

	fun showStatusBar(activity: Activity) {
		activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

		val decorView = activity.window.decorView
		// Only the six layout, hide and immersive bits are cleared. Others, such as the
		// light-status-bar bit, stay as they were.
		decorView.systemUiVisibility = decorView.systemUiVisibility and
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv() and
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv() and
				View.SYSTEM_UI_FLAG_FULLSCREEN.inv() and
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv() and
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv()
	}

	fun hideStatusBarIfNeeded(activity: Activity) {
		if (!ScreenInsets.shouldKeepStatusBar())
			// The current visibility is saved first so restoreStatusBar can put it back.
			saveAndSetVisibility(activity, STATUS_BAR_FLAGS)
	}


	fun restoreStatusBar(activity: Activity) {
		// A saved value of 0 cannot be told apart from never saving, so both cases get the
		// transparent style.
		if (savedVisibility != 0)
			activity.window.decorView.systemUiVisibility = savedVisibility
		else {
			setTransparentStatusBar(activity)
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	fun setLightStatusBarM23(activity: Activity, dark: Boolean): Boolean {
		var result = false
		if (Build.VERSION.SDK_INT >= 23) {
			val decorView = activity.window.decorView
			val vis = decorView.systemUiVisibility
			if (dark) {
				// Setting LIGHT_STATUS_BAR draws dark icons, so dark true sets the bit and false
				// clears it. Other bits are kept.
				val newVis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				decorView.systemUiVisibility = newVis
			} else {
				val newVis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
				decorView.systemUiVisibility = newVis
			}
			result = true
		}
		return result
	}

	fun setTransparentStatusBar(activity: Activity) {
		// Dark icons are requested first, and the bar turns white only if some method applied
		// them, so the icons stay readable.
		val result = (setDarkStatusBar(activity, true))
		if (result)
			setStatusBarColor2(activity, Color.WHITE)
	}


	fun setMiuiDarkIcon(activity: Activity, dark: Boolean): Boolean {
		var result = false
		if (this.isMiui) {
			val clazz = activity.window.javaClass
			try {
				val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
				val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
				val darkModeFlag = field.getInt(layoutParams)
				val extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE)
				// setExtraFlags takes a value and a mask. With the flag as the mask, dark passes
				// the flag to set it and light passes 0 to clear it.
				extraFlagField.invoke(activity.window, if (dark) darkModeFlag else 0, darkModeFlag)
				result = true
			} catch (e: Exception) {
				e.printStackTrace()
			}

		}
		return result
	}
	/**
	 * This initializer runs before the init block below, because they run in textual order. The
	 * block then overwrites it, and only the exact version name V6 makes it true.
	 */
	private var isMiui = false

	init {
		try {
			val c = Class.forName("android.os.SystemProperties")
			val get = c.getDeclaredMethod("get", String::class.java)
			val x = get.invoke(c, "ro.miui.ui.version.name") as String
			this.isMiui = "V6" == x
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}




	fun setStatusBarColor2(activity: Activity, color: Int) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucency cleared for
			// statusBarColor to take effect.
			activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			activity.window.statusBarColor = color
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			val decorView = activity.window.decorView as ViewGroup
			// An existing fake bar is shown again and recolored, so repeated calls never stack
			// views.
			val existFakeStatusBar = decorView.findViewById<View>(FAKE_STATUS_BAR_ID)
			if (existFakeStatusBar != null) {
				if (existFakeStatusBar.visibility == View.GONE) {
					existFakeStatusBar.visibility = View.VISIBLE
				}
				existFakeStatusBar.setBackgroundColor(color)
			} else {
				val statusBarView = createStatusBarView(activity, color)
				decorView.addView(statusBarView)
			}

			// Content children then pad below the translucent bar rather than sitting under the
			// fake view.
			applyFitsSystemWindows(activity)
		}
	}

	fun setDarkStatusBar(activity: Activity?, dark: Boolean): Boolean {
		if (activity == null)
			return false
		// Methods are tried in order, and the first success stops the chain. For example, on API
		// 25 with isMiui false, the first hook returns false and the second returns false since
		// the SDK is at least 23. The M23 flag then succeeds and records 2 for dark, or 1 for
		// light.
		var result = setMiuiDarkIcon(activity, dark)
		if (!result) {
			result = setMeizuDarkIcon(activity, dark)
			if (!result)
				result = setLightStatusBarM23(activity, dark)
		}
		if (result)
			darkModeType = if (dark) 2 else 1
		return result
	}

	fun setTranslucentStatus(activity: Activity) {
		val window = activity.window
		if (Build.VERSION.SDK_INT >= 21) {
			//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

			// 去掉半透明状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			window.statusBarColor = Color.TRANSPARENT
			// 让内容布局延伸到状态栏下方
			val decorView = window.decorView
			val systemUiVisibility = decorView.systemUiVisibility
			// ORing LAYOUT_FLAGS lets the layout extend under the transparent bar while keeping
			// any bits already set.
			decorView.systemUiVisibility = systemUiVisibility or LAYOUT_FLAGS
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
		}
	}

	fun saveAndSetVisibility(activity: Activity, visibility: Int) {
		try {
			// The whole visibility value is replaced, not merged. If either step throws, the error
			// is swallowed, and savedVisibility may already hold the newly read value.
			savedVisibility = activity.window.decorView.systemUiVisibility
			activity.window.decorView.systemUiVisibility = visibility
		} catch (ignored: Throwable) {
		}
	}
}
