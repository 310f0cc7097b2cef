/*
 * A RecyclerView whose touch handling can be switched off: while canScroll is false it neither
 * intercepts nor consumes touches, so drags don't scroll it and the events go back to its parent.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class ScrollableRecyclerView : RecyclerView {

    var canScroll = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = if (canScroll) {
        super.onInterceptTouchEvent(ev)
    } else {
        false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean = if (canScroll) {
        super.onTouchEvent(ev)
    } else {
        false
    }

}
