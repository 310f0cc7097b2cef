/*
 * Callback pair handed to FeedDetailViewHolder.creator, for praise-list updates and praise-button
 * click events.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import quavarix.android.framework.data.feed.model.FeedModel

interface FeedPraiseListListener {
    fun praiseListListener(isLiked: Boolean, isMe: Boolean)

    fun praiseBtnClickActionLog(feedModel: FeedModel, isBtnClicked: Boolean, isPraise: Boolean)
}
