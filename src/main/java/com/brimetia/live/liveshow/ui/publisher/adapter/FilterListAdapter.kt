/*
 * Recycler adapter that ignores viewType and creates a FilterViewHolder for every row. Each holder
 * is wired to the base adapter's viewHolderConfig for clicks before it is returned.
 */
package com.brimetia.live.liveshow.ui.publisher.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.publisher.holder.FilterViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class FilterListAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return FilterViewHolder.creator(parent).apply { bindViewClickEvent(viewHolderConfig) }
    }
}
