/*
 * A StyleSpan that also turns on fake bold on the paint both when drawing and when measuring, so
 * the measured width matches the drawn text.
 */
package com.brimetia.live.liveshow.util

import android.text.TextPaint
import android.text.style.StyleSpan

class FakeBoldForegroundSpan(style: Int) : StyleSpan(style) {
    override fun updateDrawState(ds: TextPaint) {
        ds.isFakeBoldText = true
        super.updateDrawState(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.isFakeBoldText = true
        super.updateMeasureState(paint)
    }
}
