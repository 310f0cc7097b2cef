/*
 * Extends the platform pull-to-refresh layout so it starts a refresh less eagerly. The superclass
 * decides first, and that decision is withdrawn while a nested CoordinatorLayout's first child is
 * offset, or when a move is mostly horizontal. lastX and lastY carry the previous position between
 * calls.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.absoluteValue

class AlohaSwipeRefreshLayout : SwipeRefreshLayout {

    private var lastX = 0
    private var lastY = 0

    constructor(context: Context) : super(context) {
        setColorSchemeColors(-14522)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setColorSchemeColors(-14522)
    }

    var result = false
    var lock = false
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The superclass is always called first so its own drag tracking sees every event,
        // including those this method then refuses.
        result = super.onInterceptTouchEvent(ev)
        if (result) {
            // Do not intercept while a CoordinatorLayout's first child is scrolled away
            (0..childCount).map { getChildAt(it) }.filterIsInstance(CoordinatorLayout::class.java).forEach { child ->
                val appbarLayout = child.getChildAt(0)


                // A y of 0 means the first child rests at its top, and any other offset cancels
                // interception.
                if (appbarLayout.y != 0f) {
                    result = false
                }
            }
        }

        ev?.apply {
            val ex = x.toInt()
            val ey = y.toInt()
            when (action) {
                MotionEvent.ACTION_MOVE -> {
                    val dx = ex - lastX
                    val dy = ey - lastY

                    // Leave mostly horizontal moves to the children
                    if (dx.absoluteValue > dy.absoluteValue && dx.absoluteValue - dy.absoluteValue > 2) {
                        // For example, dx=10 and dy=3 give 10>3 and 7>2, so there is no intercept;
                        // dx=4 and dy=3 differ by only 1, which keeps the earlier result.
                        result = false
                    }

                }
                MotionEvent.ACTION_DOWN -> {
                    lastX = ex; lastY = ey
                }
            }
            // This update runs on every event, so dx and dy are deltas from the previous event,
            // not distances from the down position.
            lastX = ex; lastY = ey


        }

        return result
    }
}
