/*
 * Spaces staggered-grid cells by their span column. Every cell gets a full space on top and none
 * below. Outer edges get a full space and inner edges get half, so two neighbouring halves add up
 * to one full gap.
 */
package com.brimetia.live.liveshow.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class StaggeredGridDecoration(
    private val space: Int = 0,
    private val spanCount: Int = 2) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        var position = 0

        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            // The span index is used, not the adapter position; views without staggered params
            // stay at 0 and are spaced as the first column.
            position = layoutParams.spanIndex
        }

        // With spanCount 2 and space 20, span 0 gets left 20 and right 10, and span 1 gets left 10
        // and right 20.
        if (position % spanCount == 0) {
            outRect.set(space, space, space / 2, 0)
        } else if ((position + 1) % spanCount == 0) {
            outRect.set(space / 2, space, space, 0)
        } else {
            outRect.set(space / 2, space, space / 2, 0)
        }
    }
}
