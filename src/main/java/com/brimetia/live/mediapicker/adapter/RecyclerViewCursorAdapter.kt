/*
 * Adapts a media Cursor to a RecyclerView grid. swapCursor installs the cursor and caches its _ID
 * column index; getItemCount and getItemId read from that cursor, and onBindViewHolder moves it to
 * each position to build an Item. When takPic is true, position 0 gets a camera holder whose
 * clickability comes from the activity's shared selection list. In multiple mode, each Item's
 * checked state is also derived from that list at bind time.
 */
package com.brimetia.live.mediapicker.adapter

import android.app.Activity
import android.database.Cursor
import android.provider.BaseColumns
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup

import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.mediapicker.holder.CameraViewHolder
import com.brimetia.live.mediapicker.holder.MediaPickerViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class RecyclerViewCursorAdapter(
      private val activity: Activity?,
      private val takPic: Boolean = false,
      var isMultiple: Boolean = false
) : BaseRecyclerAdapter() {
    private var cursor: Cursor? = null

    fun getCursor(): Cursor? = cursor
    /**
     * Index of the _ID column in the current cursor, or -1 while there is no cursor; only
     * getItemId reads it.
     */
    private var mRowIDColumn: Int = 0
    private var FIRST_ITEM = 0
    private val ITEM = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder: BaseRecyclerViewHolder

        // viewType is passed through getItemViewType: with takPic, FIRST_ITEM (0) maps to
        // FIRST_ITEM and ITEM (1) maps to ITEM, while without takPic every type becomes ITEM.
        holder = if (getItemViewType(viewType) == FIRST_ITEM) {
            CameraViewHolder.creator(parent)
        } else {
            MediaPickerViewHolder.creator(parent, isMultiple)
        }

        holder.bindViewClickEvent(viewHolderConfig)

        return holder
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        Log.d("RecyclerViewCursor", "onBindViewHolder" + cursor?.count + ",,," + (cursor == null))
        if (!isDataValid(cursor)) {
            Log.d("CursorAdapter", "Cannot bind view holder when cursor is in invalid state.")
            return
        }
        // moveToPosition returns false for an unreachable row; the holder is then left with
        // whatever it showed before.
        if (cursor != null && !cursor!!.moveToPosition(position)) {
            Log.d("CursorAdapter", "Could not move cursor to position " + position + " when trying to bind view holder")
            return
        }

        if (holder is CameraViewHolder) {
            // The camera entry is only clickable while nothing is selected
            holder.clickable = if (MediaPickerActivity.getSelectList(activity) != null) MediaPickerActivity.getSelectList(activity)!!.size <= 0 else true
        } else if (holder is MediaPickerViewHolder) {
            if (cursor != null) {
                val item = Item.valueOf(cursor!!)
                holder.item = getItem(item, position)
            }
        }
    }


    /**
     * In multiple mode with a non-empty selection, videos become uncheckable and images copy
     * checkedNum from the selected entry with the same data path, e.g. a selected path with
     * checkedNum 2 gives the matching item 2. With an empty selection every item is checkable.
     */
    private fun getItem(item: Item, position: Int): Item {
        if (isMultiple) {
            if (MediaPickerActivity.getSelectList(activity) != null && MediaPickerActivity.getSelectList(activity)!!.size > 0) {
                if (item.isVideo) {
                    item.canChecked = false
                } else {
                    MediaPickerActivity.getSelectList(activity)?.forEach {
                        if (TextUtils.equals(item.data, it.data)) {
                            item.checkedNum = it.checkedNum
                        }
                    }
                }
            } else {
                item.canChecked = true
            }
        }
        item.showPosition = position
        return item
    }

    override fun getItemViewType(position: Int): Int {
        return if (takPic) {
            // E.g. with takPic, position 0 gives 0 (camera) and position 5 gives 1 (media).
            if (position != 0) ITEM else FIRST_ITEM
        } else {
            ITEM
        }
    }

    override fun getItemCount(): Int {
        // A closed or missing cursor counts as empty, so the list shows nothing.
        return if (isDataValid(cursor) && cursor?.count != null) {
            cursor!!.count
        } else {
            0
        }
    }

    /**
     * Returns the _ID value of the row at position, or 0 with no cursor. It throws if the cursor
     * is closed or cannot reach the row.
     */
    override fun getItemId(position: Int): Long {
        if (cursor != null) {
            if (isDataValid(cursor)) {
                if (cursor != null && !cursor!!.moveToPosition(position)) {
                    throw IllegalStateException("Could not move cursor to position $position when trying to get an item id")
                }
                if (cursor != null) {
                    return cursor!!.getLong(mRowIDColumn)
                }
            } else {
                throw IllegalStateException("Cannot lookup item id when cursor is in invalid state.")
            }
        }

        return 0
    }

    fun swapCursor(newCursor: Cursor?) {
        // Passing the current instance again skips the reload; the previous cursor is not closed
        // here.
        if (newCursor === cursor) {
            return
        }

        if (newCursor != null) {
            cursor = newCursor
            // Throws if the new cursor has no _ID column.
            mRowIDColumn = cursor!!.getColumnIndexOrThrow(BaseColumns._ID)
        } else {
            cursor = null
            mRowIDColumn = -1
        }
        notifyDataSetChanged()
    }

    private fun isDataValid(cursor: Cursor?): Boolean {
        return cursor != null && !cursor.isClosed
    }
}
