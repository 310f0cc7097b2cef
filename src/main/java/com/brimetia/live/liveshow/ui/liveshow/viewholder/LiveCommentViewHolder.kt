/*
 * Wraps a LiveCommentLayout as a comment row in a live room. creator builds the layout in code and
 * passes it the forActor flag. config hands the layout the comment model from a
 * CommentMessageViewModel.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.CommentMessageViewModel
import com.brimetia.live.liveshow.view.widget.LiveCommentLayout
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 直播间评论item
 */
class LiveCommentViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        // The row is bound only for a CommentMessageViewModel on a LiveCommentLayout. Anything
        // else leaves the row unchanged.
        if (model is CommentMessageViewModel)
            if (itemView is LiveCommentLayout)
                (itemView as LiveCommentLayout).commentModel = model.commentModel
    }

    companion object {

        fun creator(parent: ViewGroup, forActor: Boolean): LiveCommentViewHolder {
            return LiveCommentViewHolder(LiveCommentLayout(parent.context, forActor))
        }
    }


}
