/*
 * Checks the time extensions against a Robolectric application: relative send-time labels taken
 * from the current clock, a mm:ss countdown text, a seconds-to-microseconds conversion and whole
 * seconds elapsed since a past instant.
 */
package com.brimetia.live.liveshow.extension

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TimeExtensionTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The timestamp the given number of milliseconds before the current wall-clock time.
     */
    private fun ago(millis: Long) = System.currentTimeMillis() - millis

    @Test
    fun sendTimeReadsNowMinutesHoursDaysThenTheDate() {
        assertEquals("Just now", ago(TimeUnit.SECONDS.toMillis(20)).messageSendTimeFormat(context))
        // The extra second puts each elapsed time just past its unit boundary, so 5 min 1 s reads
        // as 5 minutes.
        assertEquals("5 minutes ago", ago(TimeUnit.MINUTES.toMillis(5) + 1000).messageSendTimeFormat(context))
        assertEquals("3 hours ago", ago(TimeUnit.HOURS.toMillis(3) + 1000).messageSendTimeFormat(context))
        assertEquals("2 days ago", ago(TimeUnit.DAYS.toMillis(2) + 1000).messageSendTimeFormat(context))

        // Past the day range, the label falls back to the timestamp's zero-padded year/month/day.
        val longAgo = Calendar.getInstance().apply { set(2020, Calendar.MARCH, 9, 12, 0) }.timeInMillis
        assertEquals("2020/03/09", longAgo.messageSendTimeFormat(context))
    }

    @Test
    fun countDownAndDurationsConvert() {
        // 90,000 ms is 90 s, so 1 minute and 30 seconds, each padded to two digits.
        assertEquals("01:30", 90_000.toTimeText())
        assertEquals(3_000_000L, secondToMicrosecond(3))
        // 120.3 s ago reads as 120, so the fraction of a second is dropped.
        assertEquals(120L, ago(TimeUnit.SECONDS.toMillis(120) + 300).getSecondsFromGivenTimeToNow())
    }
}
