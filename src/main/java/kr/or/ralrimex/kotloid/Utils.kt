/*
 * Logging extensions here tag each message with the receiver's runtime class simple name and
 * return the Log call's result. Two lazily built date formatters pick their pattern by API level,
 * and the bestDate properties use them to drop the year for dates in the current year.
 */
package kr.or.ralrimex.kotloid

import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import kr.or.ralrimex.getLongDatePattern
import kr.or.ralrimex.getMonthAndDayPattern
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.LocalDate

fun Any.logv(msg: String): Int
= Log.v(javaClass.simpleName, msg)

fun Any.logd(msg: String): Int
= Log.d(javaClass.simpleName, msg)

fun Any.logi(msg: String): Int
= Log.i(javaClass.simpleName, msg)

fun Any.logw(msg: String): Int
= Log.w(javaClass.simpleName, msg)

fun Any.loge(msg: String): Int
= Log.e(javaClass.simpleName, msg)

/**
 * When no message is given, the throwable's localized message is used, or an empty string if that
 * is null.
 */
fun Any.logv(e: Throwable, msg: String = e.localizedMessage ?: ""): Int
= Log.v(javaClass.simpleName, msg, e)

fun Any.logd(e: Throwable, msg: String = e.localizedMessage ?: ""): Int
= Log.d(javaClass.simpleName, msg, e)

fun Any.logi(e: Throwable, msg: String = e.localizedMessage ?: ""): Int
= Log.i(javaClass.simpleName, msg, e)

fun Any.logw(e: Throwable, msg: String = e.localizedMessage ?: ""): Int
= Log.w(javaClass.simpleName, msg, e)

fun Any.loge(e: Throwable, msg: String = e.localizedMessage ?: ""): Int
= Log.e(javaClass.simpleName, msg, e)

/**
 * Built once on first access with the default locale at that moment. getBestDateTimePattern needs
 * API 18, so older devices use getLongDatePattern.
 */
val bestDateFormat: java.text.DateFormat by lazy {
	SimpleDateFormat(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		DateFormat.getBestDateTimePattern(Locale.getDefault(), "yMdE")
	} else {
		getLongDatePattern()
	})
}

val bestMonthDayFormat: java.text.DateFormat by lazy {
	SimpleDateFormat(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		DateFormat.getBestDateTimePattern(Locale.getDefault(), "MdE")
	} else {
		getMonthAndDayPattern()
	})
}

/**
 * The year is read in the default time zone, so a date in this year gets month, day and weekday
 * only, and any other year also shows the year.
 */
val Date.bestDate: String
get() = when(LocalDate(this.getTime()).year) {
	LocalDate().year -> bestMonthDayFormat.format(this)
	else -> bestDateFormat.format(this)
}

/**
 * toDate turns the LocalDate into a Date at midnight in the default zone so the java.text
 * formatter can handle it.
 */
val LocalDate.bestDate: String
get() = when(this.year) {
	LocalDate().year -> bestMonthDayFormat.format(this.toDate())
	else -> bestDateFormat.format(this.toDate())
}
