/*
 * Formats durations as localized relative-time strings and as hour:minute:second countdown text.
 */
package com.brimetia.live.liveshow.util

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import java.util.Locale

/**
 * Picks the largest unit the value stays under. For example, 90,000 ms falls in the minutes branch
 * and passes 1.
 */
internal fun formatHowLongAgoForNotify(millis: Long?): String {
    val ctx = AlohaLiveShow.application
    return when {
        millis == null -> ""
        millis < 1 * 1000 -> ctx.getString(R.string.in_now)
        millis < 1 * 60 * 1000 -> ctx.getString(R.string.in_seconds, millis / 1000)
        millis < 60 * 60 * 1000 -> ctx.getString(R.string.in_minutes, millis / (60 * 1000))
        millis < 24 * 60 * 60 * 1000 -> ctx.getString(R.string.in_hours, millis / (60 * 60 * 1000))
        // Long literals are needed because 30 days is 2,592,000,000 ms, which exceeds Int range.
        millis < 30 * 24 * 60 * 60 * 1000L -> ctx.getString(R.string.in_days, millis / (24 * 60 * 60 * 1000))
        millis < 6 * 30 * 24 * 60 * 60 * 1000L -> ctx.getString(R.string.in_months, millis / (30 * 24 * 60 * 60 * 1000L))
        else -> ctx.getString(R.string.in_half_year)
    }
}

/**
 * For example, 3,723,500 gives hours 1, minutes 2 and seconds 3.5, which format as "01:02:3.500".
 */
fun formatTimeToCountDownStyle(msec: Int): String {
    return String.format(
        Locale.CHINA,
        "%02d:%02d:%02.03f",
        msec / 3600000,
        msec % 3600000 / 60000,
        (msec % 60000 / 1000.0)
    )
}
