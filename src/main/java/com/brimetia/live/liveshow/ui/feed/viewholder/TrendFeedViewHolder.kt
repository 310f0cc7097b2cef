/*
 * Binds a feed item to a view holder inflated from view_holder_feed and shows its user-info and
 * comment-list sections. The companion creator inflates the layout and sets the Aloha-button flag,
 * praise listener and sensor context on the new holder. Each config call reads those values, so
 * they must be set before the holder is bound.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.layout.FeedCommentListLayout
import com.brimetia.live.liveshow.ui.feed.layout.FeedUserInfoLayout
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.sensorslog.FeedSensorContext

class TrendFeedViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    /**
     * Defaults to true and is overwritten by creator; passed to the user-info layout on every
     * bind.
     */
    private var displayAlohaBtn = true

    override fun config(model: Any?) {
        super.config(model)
        // Models that are not FeedModel get only the base config, and both sections keep whatever
        // visibility they already had.
        if (model is FeedModel) {

            itemView.findViewById<FeedUserInfoLayout>(R.id.feedUserInfoLayout).visibility = View.VISIBLE
            itemView.findViewById<FeedUserInfoLayout>(R.id.feedUserInfoLayout).setDisplayAlohaBtn(displayAlohaBtn)
            itemView.findViewById<FeedUserInfoLayout>(R.id.feedUserInfoLayout).setSensorContext(sensorContext)
            itemView.findViewById<FeedUserInfoLayout>(R.id.feedUserInfoLayout).setFeedUserInfo(model)

            itemView.findViewById<FeedCommentListLayout>(R.id.feedCommentListLayout).visibility = View.VISIBLE
            // The comment list gets the same sensor context as the user-info layout, so both
            // sections log against one context.
            itemView.findViewById<FeedCommentListLayout>(R.id.feedCommentListLayout).config(model, sensorContext)
        }
    }

    companion object {

        fun creator(parent: ViewGroup, displayAlohaBtn: Boolean, feedPraiseListListener: FeedPraiseListListener,
                    sensorContext: FeedSensorContext?): TrendFeedViewHolder {

            return TrendFeedViewHolder(parent.appInflate(R.layout.view_holder_feed)).also {
                it.displayAlohaBtn = displayAlohaBtn
                it.feedPraiseListListener = feedPraiseListListener
                it.sensorContext = sensorContext
            }
        }
    }
}
