/*
 * Reports true when the date stored under spName in shared preferences differs from today's
 * yyyy-MM-dd date, including when nothing is stored yet.
 */
package app.util

import com.agile.frame.base.router.Kue
import com.mx.common.configs.getSp

import java.text.SimpleDateFormat
import java.util.Date

object DailyDateChecker {
	fun isNotSavedToday(spName: String): Boolean {
		val sp = getSp(Kue.getContext())
		val oldDate = sp.getString(spName, "") ?: ""
		val todayDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
		return oldDate != todayDate
	}
}
