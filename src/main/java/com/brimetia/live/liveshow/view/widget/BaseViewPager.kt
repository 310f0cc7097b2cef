package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that asks checkCanScroll, when a touch goes down, whether this gesture may swipe;
 * without a check it swipes as usual.
 */
class BaseViewPager : ViewPager {

    private var checkCanScroll: ((MotionEvent?) -> Boolean)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setCheckCanScroll(check: (MotionEvent?) -> Boolean) {
        checkCanScroll = check
    }

    private var gestureAllowed = true

    private fun canScroll(ev: MotionEvent?): Boolean {
        if (ev == null || ev.actionMasked == MotionEvent.ACTION_DOWN) {
            gestureAllowed = checkCanScroll?.invoke(ev) ?: true
        }
        return gestureAllowed
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return canScroll(ev) && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return canScroll(ev) && super.onTouchEvent(ev)
    }
}
