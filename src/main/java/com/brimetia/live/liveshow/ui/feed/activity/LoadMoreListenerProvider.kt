/*
 * Builds a LoadMoreListener that fetches the next comment page using the activity's current
 * nextCursorId. A null or empty cursor means nothing is requested.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import quavarix.android.framework.view.listener.LoadMoreListener

internal class LoadMoreListenerProvider(private val activity: FeedDetailActivity) : () -> LoadMoreListener {
    override fun invoke(): LoadMoreListener {
        return LoadMoreListener {
            activity.nextCursorId?.let {
                if (it.isNotEmpty()) {
                    activity.getCommentListData(it)
                }
            }
        }
    }
}
