/*
 * Queries the package manager for installed packages, launcher activities and the foreground app.
 * queryFlags is picked once at init by SDK level. getPackagesByType and isPackageInstalled share
 * it, so both also see packages that were uninstalled but kept their data. getForegroundPackage
 * reads usage events on API 21 and above, and falls back to the running-task list below that.
 */
package app.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils

import timber.log.Timber

object AppUtils {
	private val TAG = "AppUtils"
	private val queryFlags: Int

	init {
		if (Build.VERSION.SDK_INT >= 24) {
			queryFlags = PackageManager.MATCH_UNINSTALLED_PACKAGES
		} else {
			queryFlags = PackageManager.GET_UNINSTALLED_PACKAGES
		}
	}

	//    type(0) 用户安装的, type(1)是系统预装的
	fun getPackagesByType(context: Context, type: Int = 0): List<PackageInfo> {
		val pm = context.packageManager
		@SuppressLint("WrongConstant") val packageInfos =
			pm.getInstalledPackages(queryFlags or PackageManager.GET_PERMISSIONS)
		// Type 2 keeps every package. Any other type value matches no branch, so the list comes
		// back empty.
		val packageInfoList = ArrayList<PackageInfo>()
		for (packageInfo in packageInfos) {
			val applicationInfo = packageInfo.applicationInfo
			when (type) {
				// Infix and binds tighter than <=, so this tests (flags and FLAG_SYSTEM). For
				// example, flags 0x81 gives 1, which marks a system app, so the package goes to
				// type 1 and not to type 0.
				0 -> if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
					packageInfoList.add(packageInfo)
				}
				1 -> if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0) {
					packageInfoList.add(packageInfo)
				}
				2 -> packageInfoList.add(packageInfo)
			}
		}
		return packageInfoList
	}


	//获取有启动器图标的应用
	fun getLauncherActivities(context: Context): List<ResolveInfo> {
		val packageManager = context.packageManager
		val homeIntent = Intent()
		// ACTION_MAIN with CATEGORY_LAUNCHER matches each activity that shows a launcher icon,
		// with one ResolveInfo per activity. A package with two such activities therefore appears
		// twice.
		homeIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		//匹配到的所有的App
		return packageManager.queryIntentActivities(homeIntent, 0)
	}

	/**
	 * Returns the package from the last move-to-foreground event of the past [interval] seconds, or an
	 * empty string when none is found or anything throws.
	 */
	@SuppressLint("WrongConstant")
	fun getForegroundPackage(context: Context, interval: Int = 5): String {
		var currentApp: String = ""
		try {
			var useOld = false
			if (Build.VERSION.SDK_INT >= 21) {
				val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
				val time = System.currentTimeMillis()
				// The window ends now and starts interval seconds back, so the default of 5 gives
				// a 5000 ms span.
				val usageEvents = usm.queryEvents(time - 1000L * interval, time)
				val event = UsageEvents.Event()
				// Each later foreground event overwrites currentApp, so the last one in the window
				// wins. If there is none, the empty string stays.
				while (usageEvents.hasNextEvent()) {
					usageEvents.getNextEvent(event) // 获取下一个事件
					if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
						currentApp = event.packageName // 通过前台事件(写入日志当前打开的应用)获取当前运行的app
					}
				}
			} else {
				useOld = true
			}
			if (useOld) {
				// 老版本
				val tasks = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningTasks(1)
				if (!tasks.isEmpty()) {
					val topActivity = tasks[0].topActivity
					currentApp = topActivity!!.packageName
				}
			}
		}catch (e:Exception) {
			Timber.tag(TAG).e(e)
		} catch (e: Throwable) {
		}finally {
			// Returning from finally makes the result currentApp on every path, including after a
			// caught error.
			return currentApp
		}
	}

	fun isPackageInstalled(context: Context?, packageName: String): Boolean {
		if (TextUtils.isEmpty(packageName)) {
			return false
		}
		var packageInfo: PackageInfo? = null
		try {
			// With a null context, appInfo is null and the result is false. getApplicationInfo
			// throws for an unknown name, and the catch turns that into false.
			val appInfo = context?.packageManager?.getApplicationInfo(packageName, queryFlags)

			if (appInfo != null) {
				if (context != null) {
					context.packageManager?.also {
						packageInfo = it.getPackageInfo(packageName, 0)
					}
				}
			}

			if (packageInfo != null) {
				return true
			} else {
				return false
			}
		} catch (e: Throwable) {
			return false
		}
	}
}
