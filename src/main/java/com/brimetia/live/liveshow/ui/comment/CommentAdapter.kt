/*
 * Recycler adapter for a post's comment list, holding comment rows, a no-comment item and a
 * footer. The init block registers the three model classes in typeList. onCreateViewHolder creates
 * the matching holder for each view-type number and attaches the adapter's click config to it.
 */
package com.brimetia.live.liveshow.ui.comment

import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedDetailCommentViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedDetailNoCommentViewHolder
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class CommentAdapter : BaseRecyclerAdapter() {

    init {
        // The registration order here matches the numbers in onCreateViewHolder: 0 for comments, 1
        // for the no-comment item, and then the footer.
        this.typeList.add(PostCommentModel::class.java)
        this.typeList.add(FeedDetailNoCommentModel::class.java)
        this.typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return when (viewType) {
            0 -> FeedDetailCommentViewHolder.creator(parent)
            1 -> FeedDetailNoCommentViewHolder.creator(parent)
            else -> FooterViewHolder.creator(parent)
        }.also { baseViewHolder ->
            baseViewHolder.bindViewClickEvent(this.viewHolderConfig)
        }
    }
}
