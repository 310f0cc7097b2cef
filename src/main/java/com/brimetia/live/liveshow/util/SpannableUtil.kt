/*
 * Builds styled text in which chosen substrings become clickable, optionally coloured, backed and
 * fake-bolded, by swapping each match for a styled copy of itself.
 */
package com.brimetia.live.liveshow.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

object SpannableUtil {

    /**
     * Returns null when there are no spans or no content. Each spans[i] is styled with
     * clickableSpan[i], so that list must be at least as long as spans. Substrings that are not
     * found are skipped.
     */
    fun builderPartClickableStr(
        content: String,
        spans: List<String>,
        foreColor: Int?,
        backColor: Int?,
        bold: Boolean = false,
        clickableSpan: List<ClickableSpan>
    ): SpannableStringBuilder? {
        if (spans.isEmpty() || content.isEmpty()) {
            return null
        }
        val builder = SpannableStringBuilder(content)
        spans.forEachIndexed { index, span ->
            val start = content.indexOf(span)
            val end = start + span.length
            if (start != -1) {
                builder.replace(start, end, builderClickableStr(span, foreColor, backColor, bold, clickableSpan[index]))
            }
        }
        return builder
    }

    /**
     * With INCLUSIVE_EXCLUSIVE flags, text inserted at the start of the range joins the span. The
     * bold span is EXCLUSIVE_EXCLUSIVE and does not extend.
     */
    private fun builderClickableStr(content: String, foreColor: Int?, backColor: Int?, bold: Boolean = false, clickableSpan: ClickableSpan): SpannableStringBuilder {
        val builder = SpannableStringBuilder(content)
        builder.setSpan(clickableSpan, 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (foreColor != null) {
            builder.setSpan(ForegroundColorSpan(foreColor), 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        if (bold) {
            builder.setSpan(FakeBoldForegroundSpan(Typeface.NORMAL), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (backColor != null) {
            builder.setSpan(BackgroundColorSpan(backColor), 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
