/*
 * Checks the logging helpers, the bestDate text of LocalDate and Date values, and the year-free
 * month-and-day pattern. Log output is read back through ShadowLog, and the default locale is
 * switched to compare patterns.
 */
package kr.or.ralrimex.kotloid

import android.util.Log
import java.util.Locale
import kr.or.ralrimex.getMonthAndDayPattern
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun logsUnderTheReceiversClassName() {
        val e = IllegalStateException("boom")
        // Each level is logged once with a message and once with a throwable; the throwable forms
        // log the exception's message, except loge, where the given message is used.
        logv("v"); logd("d"); logi("i"); logw("w"); loge("e")
        logv(e); logd(e); logi(e); logw(e); loge(e, "failed")
        // The tag is the simple name of the receiver's class, here this test class.
        val logs = ShadowLog.getLogsForTag("UtilsTest")
        val levels = listOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
        assertEquals(levels + levels, logs.map { it.type })
        assertEquals(listOf("v", "d", "i", "w", "e", "boom", "boom", "boom", "boom", "failed"), logs.map { it.msg })
        assertSame(e, logs[9].throwable)
    }

    @Test
    fun bestDateLeavesTheYearOutForThisYearOnly() {
        // A date outside the current year keeps its year, in the short weekday and numeric form
        // expected here.
        assertEquals("Sat, 2/3/2001", LocalDate(2001, 2, 3).bestDate)
        assertEquals("Sat, 2/3/2001", LocalDate(2001, 2, 3).toDate().bestDate)
        // Built from today so the year is always the current one, which must then be left out.
        val thisYear = LocalDate().withMonthOfYear(2).withDayOfMonth(3)
        assertEquals(thisYear.toString("EEE, 2/3", Locale.US), thisYear.bestDate)
        assertEquals(thisYear.toString("EEE, 2/3", Locale.US), thisYear.toDate().bestDate)
    }

    @Test
    fun monthAndDayPatternDropsTheYearFromTheLongPattern() {
        // The default locale decides the long pattern, and the regex cuts the year together with
        // the separators around it.
        Locale.setDefault(Locale.KOREA)
        assertEquals("M월 d일", getMonthAndDayPattern())
        Locale.setDefault(Locale.US)
        assertEquals("MMMM d", getMonthAndDayPattern())
    }
}
