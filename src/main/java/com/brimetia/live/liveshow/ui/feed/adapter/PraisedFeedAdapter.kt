/*
 * Shows every row as a post thumbnail: viewType is ignored, so models of any type get a
 * FeedThumbnailViewHolder wired to the shared click config.
 */
package com.brimetia.live.liveshow.ui.feed.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.feed.viewholder.FeedThumbnailViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class PraisedFeedAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = FeedThumbnailViewHolder.creator(parent)
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }
}
