/*
 * Adds String helpers for spans, file extensions, blank-line removal, emoji detection and reading
 * GPS coordinates from a photo's EXIF data. getPhotoExifInfo treats the receiver as a file path
 * and passes each rational EXIF coordinate through score2dimensionality.
 */
package quavarix.android.framework.extension

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.exifinterface.media.ExifInterface

import java.io.FileNotFoundException
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.math.pow

/**
 * String Extension
 */
fun String.setSpan(what: Any, s: String?, ignoreCase:Boolean):SpannableString? {

    s?.let {

        // If s is absent, start is -1 and the span is set over the empty range 0..0.
        val start = this.indexOf(it, 0, ignoreCase)
        val end = start + s.length

        return SpannableString(this).apply {
            setSpan(what, if (start == -1) 0 else start, if (start == -1) 0 else end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
    return null
}

fun String.setColorSpan(color: Int, s: String?, ignoreCase:Boolean = true): SpannableString? {
    return setSpan(ForegroundColorSpan(color), s, ignoreCase)
}

/**
 * Returns the text after the last dot, so "a.tar.gz" gives "gz" and "a." gives "".
 */
fun String.getExtensionName(): String? = if (isNotEmpty() && contains(".")) split(".").lastOrNull() else null

fun String.deleteBlankLine(): String? {

    // Collapses each run of two or more line breaks, including whitespace-only lines, into one
    // CRLF, so "a\n\n  \nb" becomes "a\r\nb".
    val matcher: Matcher = Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(this)
    return matcher.replaceAll("\r\n")
}

fun String.getPhotoExifInfo(): Array<Double?>? {
    return try {
        val ei = ExifInterface(this)
        // The EXIF reference "S" or "W" makes the coordinate negative.
        val latitude = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE)?.score2dimensionality()
            ?.let { if (ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) == "S") -it else it }
        val longitude = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)?.score2dimensionality()
            ?.let { if (ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) == "W") -it else it }
        // A location is returned only when both axes parsed.
        if (latitude == null || longitude == null) null else arrayOf(latitude, longitude)
    } catch (error: FileNotFoundException) {
        null
    }
}

// Converts a "d/n,m/n,s/n" rational coordinate into decimal degrees
fun String.score2dimensionality(): Double? {

    // Component i is divided by 60^i, so "30/1,15/1,36/1" gives 30 + 15/60 + 36/3600 = 30.26.
    val split = split(",")
    if (split.isNotEmpty()) {
        var res = 0.0
        for (i in split.indices) {
            val split1 = split[i].split("/")
            // A component such as "30/" has an empty part and makes the whole result null.
            if (split1.contains("")) {
                return null
            }
            res += split1[0].toDouble() / split1[1].toDouble() / 60.0.pow(i.toDouble())
        }
        return res
    }
    return null
}

fun String.containsEmoJi(): Boolean {

    for (i in 0 until this.length) {
        // codePointAt runs at every char index, so a surrogate pair is also checked at its low
        // half, which returns the lone low surrogate.
        if (isValidCodePoint(codePointAt(i))) {
            return true
        }
    }
    return false
}

// True for code points outside the ordinary text ranges
fun isValidCodePoint(i: Int): Boolean {

    // Flagged values are 1–31 except tab, LF and CR, the surrogate range 55296–57343, and
    // 65534–65535. Emoji are caught through their low surrogate, not their full code point.
    return i != 0 && i != 9 && i != 10 && i != 13 &&
            (i < 32 || i > 55295) && (i < 57344 || i > 65533) &&
            (i < 65536 || i > 1114111)
}
