package com.brimetia.live.liveshow.ui.user

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.ui.user.viewholder.EditAvatarsViewHolder
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import java.util.Collections

/**
 * Reorders the avatars of the edit list by dragging (the adapter starts a drag on a long press).
 * Only avatars move, and only onto avatars; when a drag that moved something ends, the holder
 * posts AvatarMoveEndEvent and the new order is saved.
 */
class AvatarsTouchHelperCallback : ItemTouchHelper.Callback() {

    private var moved = false

    override fun isLongPressDragEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (viewHolder is EditAvatarsViewHolder) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (target !is EditAvatarsViewHolder) return false
        val adapter = recyclerView.adapter as? BaseRecyclerAdapter ?: return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        Collections.swap(adapter.modelList, from, to)
        adapter.notifyItemMoved(from, to)
        moved = true
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            moved = false
            (viewHolder as? EditAvatarsViewHolder)?.onDraySelected()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? EditAvatarsViewHolder)?.clearSelected(moved)
        moved = false
    }
}
