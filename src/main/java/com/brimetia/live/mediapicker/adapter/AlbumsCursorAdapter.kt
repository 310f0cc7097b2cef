/*
 * Adapts a cursor of albums to a RecyclerView. Each bind moves the cursor to the position, builds
 * an Album from that row, caches it in list and hands it to an AlbumsListViewHolder. Clicks read
 * the cached album and forward it to the listener. swapCursor replaces the cursor, empties the
 * cache and notifies the view. isDataValid treats null or closed cursors as having no rows.
 */
package com.brimetia.live.mediapicker.adapter

import android.database.Cursor
import android.provider.BaseColumns
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Album
import com.brimetia.live.mediapicker.holder.AlbumsListViewHolder
import com.brimetia.live.mediapicker.listener.OnAlbumsItemClickListener
import quavarix.android.framework.extension.onSingleClick
import java.util.ArrayList

class AlbumsCursorAdapter(
    val listener: OnAlbumsItemClickListener,
    val type: MediaActionType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnAlbumsItemClickListener {

    /**
     * Index of the _ID column, set by swapCursor; it is -1 once the cursor is cleared.
     */
    private var mRowIDColumn: Int = 0
    private var cursor: Cursor? = null

    fun getCursor(): Cursor? = cursor
    /**
     * Albums cached by position, grown up to a bound position past its size and set on every bind;
     * clicks read albums from here by position.
     */
    private val list: ArrayList<Album> = arrayListOf()

    override fun getItemCount(): Int {
        // A closed or null cursor reports zero rows.
        return if (isDataValid(cursor) && this.cursor?.count != null) {
            cursor?.count!!
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cursor = this.cursor
        // A null cursor passes this check and binds nothing, while a cursor that cannot reach the
        // position throws.
        if (null != cursor && !cursor.moveToPosition(position)) {
            throw IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder")
        }
        if (holder is AlbumsListViewHolder)
            if (null != this.cursor) {
                val item = Album.valueOf(this.cursor!!)
                // Example: with list size 2 and position 4, three copies of item are appended and
                // index 4 is set. Gaps hold this item until their own bind.
                while (list.size <= position) list.add(item)
                list[position] = item

                holder.type = type
                holder.album = item
            }
        // The click handler keeps the position from bind time. The range check skips clicks after
        // swapCursor has cleared the cache.
        holder.itemView.onSingleClick {
            if (position in 0 until list.size) {
                onItemClick(list[position], position = position)
                Log.d("onItemClick", "$position>>>>${list.size}")
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return if (cursor != null) {
            check(isDataValid(cursor)) { "Cannot lookup item id when cursor is in invalid state." }
            check(cursor?.moveToPosition(position) ?: true) { "Could not move cursor to position $position when trying to get an item id" }
            cursor?.getLong(mRowIDColumn) ?: 0
        } else {
            0
        }
    }

    fun swapCursor(newCursor: Cursor?) {
        // Passing the current cursor again does nothing; swapCursor never closes the replaced
        // cursor.
        if (newCursor == cursor) return
        if (newCursor != null) {
            cursor = newCursor
            mRowIDColumn = cursor!!.getColumnIndexOrThrow(BaseColumns._ID)
            list.clear()
            notifyDataSetChanged()
        } else {
            // Removal is notified before cursor is nulled, because itemCount still reads the old
            // row count here.
            notifyItemRangeRemoved(0, itemCount)
            list.clear()
            cursor = null
            mRowIDColumn = -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlbumsListViewHolder.creator(parent) //创建 item 对应的 ViewHolder
    }

    override fun onItemClick(album: Album, position: Int) {
        listener.onItemClick(album, position)

    }

}

/**
 * Shared by getItemCount and getItemId.
 */
fun isDataValid(cursor: Cursor?): Boolean {
    return cursor != null && !cursor.isClosed
}
