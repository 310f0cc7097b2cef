package com.brimetia.live.liveshow.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Every item gets left, top, right and bottom; the first item also gets extraSpacing before it and
 * the last item after it, along the list's orientation.
 */
class AddExtraSpacingDecoration(
    private val left: Int = 0,
    private val top: Int = 0,
    private val right: Int = 0,
    private val bottom: Int = 0,
    private val extraSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val vertical = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        if (position == 0) {
            if (vertical) outRect.top += extraSpacing else outRect.left += extraSpacing
        }
        if (position == state.itemCount - 1) {
            if (vertical) outRect.bottom += extraSpacing else outRect.right += extraSpacing
        }
    }
}
