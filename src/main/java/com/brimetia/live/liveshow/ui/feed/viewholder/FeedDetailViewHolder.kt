/*
 * Post-detail variant of BaseFeedViewHolder that inflates view_holder_feed. creator stores the
 * praise listener and both contexts on the new holder inside also, so they are set before any
 * bind. config binds through the base class first and then makes bottomLine visible.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.sensorslog.FeedSensorContext

/**
 * 帖子详情
 *
 */
class FeedDetailViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {
    companion object {
        fun creator(
            parent: ViewGroup,
            feedPraiseListListener: FeedPraiseListListener,
            sensorContext: FeedSensorContext?,
            recommendContext: StaggeredRecommendContext?,
        ) =
            FeedDetailViewHolder(parent.appInflate(R.layout.view_holder_feed)).also {
                it.feedPraiseListListener = feedPraiseListListener
                it.sensorContext = sensorContext
                it.recommendContext = recommendContext
            }
    }

    override fun config(model: Any?) {
        // bottomLine is set visible on every bind, after the base class has bound the model.
        super.config(model)
        //有区别的地方
        itemView.findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
    }
}
