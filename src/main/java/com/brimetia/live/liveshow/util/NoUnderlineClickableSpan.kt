/*
 * Clickable span base that draws its text with no underline and no default link colour.
 */
package com.brimetia.live.liveshow.util

import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class NoUnderlineClickableSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint?) {
        ds?.isUnderlineText = false
    }
}
