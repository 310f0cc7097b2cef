/*
 * Supplies views for a plain Android list widget from one of two shared MatchUserViewModel lists,
 * picked by cancelNope when the adapter is constructed. Both lists live in the companion, so every
 * instance reads the same data, and clearUserList empties both at once.
 */
package com.brimetia.live.liveshow.ui.match.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.brimetia.live.liveshow.ui.match.viewholder.NewMatchUserViewHolder
import com.brimetia.live.liveshow.ui.match.viewmodel.MatchUserViewModel

class MatchUserAdapter(
        val cancelNope: Boolean = false
) : BaseAdapter() {



    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new holder is built on every call and convertView is never reused.
        val holder = NewMatchUserViewHolder.creator(parent)
        holder.position = position
        holder.model = ((if (cancelNope) cancelModelList else modelList)[position])
        if (position == 0) {
            firstViewHolder = holder
        }
        return holder.itemView
    }

    override fun getItem(position: Int): Any = Any()

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Holds the holder built for position 0. It stays null until that row is drawn, and
     * clearUserList does not reset it.
     */
    var firstViewHolder: NewMatchUserViewHolder? = null

    override fun getCount(): Int = if (cancelNope) cancelModelList.size else modelList.size

    companion object {
        val modelList = mutableListOf<MatchUserViewModel>()

        val cancelModelList = mutableListOf<MatchUserViewModel>()

        fun clearUserList(){
            modelList.clear()
            cancelModelList.clear()
        }

    }
}
