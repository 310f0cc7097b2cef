/*
 * Scales the container to 90% over 100 ms when a finger goes down, and back to full size on
 * release or cancel. The touch is then handled by FrameLayout as usual.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A button container that shrinks while pressed and springs back when released.
 */
class ClickAnimationLayout : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start()
        }
        // Later events, and with them the release animation, arrive only if this returns true for
        // the down event, which View does when the layout is clickable, e.g. has a click listener.
        return super.onTouchEvent(event)
    }

    companion object {
        private const val PRESSED_SCALE = 0.9f
        private const val DURATION = 100L
    }
}
