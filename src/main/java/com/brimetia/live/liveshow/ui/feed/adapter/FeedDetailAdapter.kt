/*
 * Backs a post detail list whose rows are the post itself, a row of users who liked it, comments,
 * a placeholder when there are none, and a loading footer. The adapter is the praise-list listener
 * handed to the post's holder, so a like toggled there adds or removes the current user in the
 * likers row and writes the like or cancel log. setSensorContextInfo must run before rows are
 * created, because the contexts reach each post holder only at creation.
 */
package com.brimetia.live.liveshow.ui.feed.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailPraiseListViewModel
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedDetailCommentViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedDetailPraiseListViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedDetailViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedPraiseListListener
import com.brimetia.live.liveshow.ui.feed.viewholder.NoCommentViewHolder
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class FeedDetailAdapter : BaseRecyclerAdapter(), FeedPraiseListListener {
    init {
        // The when in onCreateViewHolder numbers types 0 to 3 in this same order and sends
        // anything else to the footer holder.
        with(typeList) {
            add(FeedModel::class.java)
            add(FeedDetailPraiseListViewModel::class.java)
            add(PostCommentModel::class.java)
            add(FeedDetailNoCommentModel::class.java)
            add(FooterViewModel::class.java)
        }
    }

    private var feedSensorContext: FeedSensorContext? = null
    private var recommendContext: StaggeredRecommendContext? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = when (viewType) {
            0 -> FeedDetailViewHolder.creator(parent, this, feedSensorContext, recommendContext)
            1 -> FeedDetailPraiseListViewHolder.creator(parent)
            2 -> FeedDetailCommentViewHolder.creator(parent)
            3 -> NoCommentViewHolder.creator(parent)
            else -> FooterViewHolder.creator(parent)
        }
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }

    // Keeps the current user's entry in the praise list (row 1) in sync with the like state
    override fun praiseListListener(isLiked: Boolean, isMe: Boolean) {
        // Only the current user's own like changes the list; a like by anyone else returns here.
        if (!isMe) {
            return
        }
        // Without a stored local user nothing is changed.
        val user = LocalStoreSettings.getLocalUser().get() ?: return
        val viewModel = modelList.filterIsInstance<FeedDetailPraiseListViewModel>().firstOrNull()

        val praiseList = viewModel?.list
        if (isLiked) {
            // When isLiked is true, the entry flagged me is removed. If that empties the list, the
            // whole row leaves modelList and position 1 is reported removed; otherwise position 1
            // is redrawn.
            praiseList?.firstOrNull { it.me }?.let {
                praiseList.remove(it)
                if (praiseList.size == 0) {
                    modelList.remove(viewModel)
                    notifyItemRemoved(1)
                } else {
                    notifyItemChanged(1)
                }
            }
        } else {
            if (viewModel == null) {
                // With no likers row yet, a new one holding just this user goes in at index 1,
                // right after the post at index 0.
                modelList.add(1, FeedDetailPraiseListViewModel(mutableListOf(user)))
                notifyItemInserted(1)
            } else {
                // Adds the user at the front only if no entry is already flagged me, so repeated
                // calls do not add them twice.
                if (praiseList?.all { !it.me }!!) {
                    viewModel.list.add(0, user)
                    notifyItemChanged(1)
                }
            }
        }
    }


    override fun praiseBtnClickActionLog(feedModel: FeedModel, isBtnClicked: Boolean, isPraise: Boolean) {
        if (isPraise) {
            // The module comes from feedSensorContext and is null when no context was set.
            FeedLogAction.instance.logLikeClick(feedSensorContext?.module, feedModel.postId, isBtnClicked, feedModel.recommendId)
        } else {
            FeedLogAction.instance.logLikeCancel(feedSensorContext?.module, feedModel.postId, feedModel.recommendId)
        }

    }

    fun setSensorContextInfo(context: FeedSensorContext?, recommendContext: StaggeredRecommendContext?) {
        feedSensorContext = context
        this.recommendContext = recommendContext
    }
}
