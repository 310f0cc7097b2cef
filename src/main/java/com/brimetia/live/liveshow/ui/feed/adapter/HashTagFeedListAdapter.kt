/*
 * Drives a three-column grid of hashtag posts under a full-width hashtag header, ending in a
 * full-width loading footer. getSpanSize gives each post one column and every other row all three.
 */
package com.brimetia.live.liveshow.ui.feed.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.feed.viewholder.HashTagFeedViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.HashTagHeadViewHolder
import com.brimetia.live.liveshow.view.adapter.MutableColumnRecyclerAdapter
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class HashTagFeedListAdapter : MutableColumnRecyclerAdapter() {
    init {
        with(typeList) {
            add(HashTag::class.java)
            add(FeedModel::class.java)
            add(FooterViewModel::class.java)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = when (viewType) {
            0 -> HashTagHeadViewHolder.creator(parent)
            1 -> HashTagFeedViewHolder.creator(parent)
            else -> FooterViewHolder.creator(parent)
        }
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }

    override fun getSpanSize(position: Int): Int {
        // A negative position gets one column rather than indexing into modelList.
        if (position < 0) {
            return 1
        }
        // For example, with the header at 0 and posts at 1 to 6, position 0 spans 3 and the posts
        // fill two rows of three.
        return if (modelList[position] is FeedModel) {
            1
        } else {
            spanCount()
        }
    }

    override fun spanCount(): Int {
        return 3
    }
}
