/*
 * Scrolls a linear list smoothly so the target item comes to rest at the start, center or end of
 * the list, as chosen by type, at an optional fixed speed. Each smoothScrollToPosition call builds
 * a new LinearSmoothScroller. That scroller applies the chosen snap only on the axis that matches
 * specifyOrientation and keeps the default snap on the other axis. Centering has no library
 * constant, so getSnapPreference returns 0 as a marker and calculateDtToFit turns that marker into
 * a centering offset.
 */
package com.brimetia.live.liveshow.ui.publisher

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.ui.feed.CanScrollLinearLayoutManager

class CustomLayoutManager(context: Context, private val specifyOrientation: Int, val type: ScrollTo, val speed: Float? = null) : CanScrollLinearLayoutManager(context, specifyOrientation, false) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, targetPosition: Int) {
        val centerScroller = object : LinearSmoothScroller(recyclerView?.context) {
            override fun getVerticalSnapPreference() = when (specifyOrientation) {
                RecyclerView.HORIZONTAL -> super.getVerticalSnapPreference()
                RecyclerView.VERTICAL -> getSnapPreference()
                else -> super.getVerticalSnapPreference()
            }

            override fun getHorizontalSnapPreference() = when (specifyOrientation) {
                RecyclerView.HORIZONTAL -> getSnapPreference()
                RecyclerView.VERTICAL -> super.getHorizontalSnapPreference()
                else -> super.getHorizontalSnapPreference()
            }

            // Returns how far to move the item. For the centering case, take a box of 0..1000 and
            // an item at 1200..1400: the box center is 500 and the item center is 1300, so the
            // result is -800, which moves the item's center onto the box's center.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int = when (snapPreference) {
                SNAP_TO_START -> super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
                // 0 stands for centering the item, see getSnapPreference
                0 -> boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
                SNAP_TO_END -> super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
                else -> super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
            }

            // The value is milliseconds per pixel, so a larger speed scrolls more slowly. When
            // speed is null, the library default, which depends on screen density, is used.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                return speed ?: super.calculateSpeedPerPixel(displayMetrics)
            }
        }
        centerScroller.targetPosition = targetPosition
        startSmoothScroll(centerScroller)
    }

    /**
     * Start and End map to the library constants, and Center maps to the 0 marker that
     * calculateDtToFit handles.
     */
    private fun getSnapPreference() = when (type) {
        ScrollTo.Start -> LinearSmoothScroller.SNAP_TO_START
        ScrollTo.End -> LinearSmoothScroller.SNAP_TO_END
        ScrollTo.Center -> 0
    }
}
