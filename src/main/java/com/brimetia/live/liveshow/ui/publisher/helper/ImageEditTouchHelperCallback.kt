package com.brimetia.live.liveshow.ui.publisher.helper

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-to-delete for the image editor's list: an image is dragged (started by the caller on a
 * long press) down onto the delete target. The listener hears the drag start
 * (ACTION_STATE_DRAG), entering (3) and leaving (4) the delete area, the distance dragged, the
 * delete when the image is dropped in the area, and the end of the drag (5).
 */
class ImageEditTouchHelperCallback : ItemTouchHelper.Callback() {

    interface ItemDragListener {
        fun itemDragStateChange(viewHolder: RecyclerView.ViewHolder?, actionState: Int)
        fun itemDragDistanceRange(dy: Float)
        fun itemDragExecuteDeleteAction(viewHolder: RecyclerView.ViewHolder)
    }

    private var listener: ItemDragListener? = null
    private var inDeleteArea = false

    fun setItemDragListener(listener: ItemDragListener) {
        this.listener = listener
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            inDeleteArea = false
            listener?.itemDragStateChange(viewHolder, actionState)
        }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                             actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        if (!isCurrentlyActive) return
        listener?.itemDragDistanceRange(dY)
        // The delete target lies under the list: the image is over it once its lower half has left the list.
        val overTarget = viewHolder.itemView.bottom + dY > recyclerView.height + viewHolder.itemView.height / 2f
        if (overTarget != inDeleteArea) {
            inDeleteArea = overTarget
            listener?.itemDragStateChange(viewHolder, if (overTarget) 3 else 4)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (inDeleteArea) {
            inDeleteArea = false
            listener?.itemDragExecuteDeleteAction(viewHolder)
        }
        listener?.itemDragStateChange(viewHolder, 5)
    }
}
