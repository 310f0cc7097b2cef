package com.brimetia.live.liveshow.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the multi-column items of a grid that also holds full-width rows: the columns share the
 * gaps between them equally and each decorated item gets space below it. Full-width items, as the
 * columns source says, get none.
 */
class MutableColumnDecoration(
    private val columns: MutableColumnDecorationInterFace,
    private val space: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 0)
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || !columns.needDecoration(position)) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 2
        val column = columns.columnIndex(position) % spanCount
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        outRect.bottom = space
    }
}
