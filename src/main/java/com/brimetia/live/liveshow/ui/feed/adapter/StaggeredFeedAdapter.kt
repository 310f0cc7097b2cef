/*
 * Feeds a staggered grid of posts followed by a loading footer, with type 0 for posts and anything
 * else for the footer.
 */
package com.brimetia.live.liveshow.ui.feed.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.brimetia.live.liveshow.ui.feed.viewholder.StaggeredFeedViewHolder
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class StaggeredFeedAdapter : BaseRecyclerAdapter() {
    init {
        typeList.add(FeedModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = when (viewType) {
            0 -> {
                StaggeredFeedViewHolder.creator(parent)
            }
            else -> FooterViewHolder.creator(parent)
        }
        holder.bindViewClickEvent(viewHolderConfig)
        return holder

    }


    override fun onViewAttachedToWindow(holder: BaseRecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        // A staggered grid has no span lookup, so the footer is stretched across all columns by
        // setting isFullSpan on its layout params once attached. Params from other layout managers
        // are left alone.
        if (holder is FooterViewHolder) {
            val lp = holder.itemView.layoutParams
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            }
        }
    }

}
