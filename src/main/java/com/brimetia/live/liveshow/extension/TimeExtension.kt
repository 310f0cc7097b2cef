package com.brimetia.live.liveshow.extension

import android.content.Context
import com.brimetia.live.liveshow.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Date patterns: YyyyMMdd is the form a date is sent in, YYYYMMDD the form it is shown in.
 */
enum class DateFormatPattern(val pattern: String) {
    YyyyMMdd("yyyy-MM-dd"),
    YYYYMMDD("yyyy/MM/dd")
}

fun Date.simpleDateFormat(pattern: DateFormatPattern): String =
        SimpleDateFormat(pattern.pattern, Locale.getDefault()).format(this)

/**
 * When a message (or comment) was sent, seen from now: "now" under a minute, then minutes, hours
 * and days ago; from a week on, the date.
 */
fun Long.messageSendTimeFormat(context: Context): String {
    val diff = System.currentTimeMillis() - this
    return when {
        diff < TimeUnit.MINUTES.toMillis(1) -> context.getString(R.string.in_now)
        diff < TimeUnit.HOURS.toMillis(1) -> context.getString(R.string.in_minutes, TimeUnit.MILLISECONDS.toMinutes(diff))
        diff < TimeUnit.DAYS.toMillis(1) -> context.getString(R.string.in_hours, TimeUnit.MILLISECONDS.toHours(diff))
        diff < TimeUnit.DAYS.toMillis(7) -> context.getString(R.string.in_days, TimeUnit.MILLISECONDS.toDays(diff))
        else -> Date(this).simpleDateFormat(DateFormatPattern.YYYYMMDD)
    }
}

/**
 * A count-down of milliseconds as minutes and seconds, "mm:ss".
 */
fun Int.toTimeText(): String {
    val seconds = this / 1000
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}

/**
 * The whole seconds from this time (milliseconds) until now.
 */
fun Long.getSecondsFromGivenTimeToNow(): Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - this)

/**
 * Seconds as microseconds, the unit of the video timeline.
 */
fun secondToMicrosecond(second: Number): Long = (second.toDouble() * TimeUnit.SECONDS.toMicros(1)).toLong()
