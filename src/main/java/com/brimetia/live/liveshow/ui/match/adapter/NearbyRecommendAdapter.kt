/*
 * Builds one kind of row, a NearbyRecommendItemViewHolder, for every view type. Each holder is
 * bound to viewHolderConfig, so clicks on the rows go to the adapter's shared handler.
 */
package com.brimetia.live.liveshow.ui.match.adapter

import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.match.viewholder.NearbyRecommendItemViewHolder
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class NearbyRecommendAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = NearbyRecommendItemViewHolder.creator(parent)
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }
}
