/*
 * Shows a fixed "no comments" row inflated from view_holder_no_comment. Binding a
 * FeedDetailNoCommentModel changes no views, so everything the row shows comes from the layout.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class NoCommentViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is FeedDetailNoCommentModel) {

        }
    }


    companion object {
        fun creator(parent: ViewGroup): NoCommentViewHolder {
         return NoCommentViewHolder(parent.appInflate(R.layout.view_holder_no_comment))
        }
    }
}
