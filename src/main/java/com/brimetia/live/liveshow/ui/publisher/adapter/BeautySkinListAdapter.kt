/*
 * Recycler adapter that ignores viewType and creates a BeautySkinViewHolder for every row.
 */
package com.brimetia.live.liveshow.ui.publisher.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.publisher.holder.BeautySkinViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class BeautySkinListAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val viewHolder = BeautySkinViewHolder.creator(parent)
        // Wiring the base adapter's viewHolderConfig here is how row clicks reach the shared
        // handler.
        viewHolder.bindViewClickEvent(viewHolderConfig)
        return viewHolder
    }
}
