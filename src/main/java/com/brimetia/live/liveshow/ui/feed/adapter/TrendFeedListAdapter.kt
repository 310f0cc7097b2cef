/*
 * Turns a mixed list of feed posts, a showcase cover, an empty-feed placeholder and a footer into
 * recycler view holders, choosing the holder by a numeric view type. The adapter also serves as
 * the praise listener for post holders, turning like and unlike taps into log actions tagged with
 * the current sensor module. Call setSensorsInfo and configDisplayAlohaBtn before holders are
 * created, because both values are handed to each post holder only when it is created.
 */
package com.brimetia.live.liveshow.ui.feed.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.feed.model.FeedShowCaseViewModel
import com.brimetia.live.liveshow.ui.feed.model.NoFeedCoverModel
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedPraiseListListener
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedShowCaseViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.NoFeedCoverViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.TrendFeedViewHolder
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * 动态列表适配器
 */
class TrendFeedListAdapter : BaseRecyclerAdapter(), FeedPraiseListListener {
    private var sensorContext: FeedSensorContext? = null
    private var displayAlohaBtn = true

    init {
        // Registration order lines up with the numbered branches in onCreateViewHolder: post 0,
        // showcase 1, empty cover 2, and anything else the footer.
        typeList.add(FeedModel::class.java)
        typeList.add(FeedShowCaseViewModel::class.java)
        typeList.add(NoFeedCoverModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val viewHolder: BaseRecyclerViewHolder

        when (viewType) {
            // 动态
            0 -> viewHolder = TrendFeedViewHolder.creator(parent, displayAlohaBtn, this, sensorContext)
            // 动态封面
            1 -> viewHolder = FeedShowCaseViewHolder.creator(parent)
            // 暂无动态
            2 -> viewHolder = NoFeedCoverViewHolder.creator(parent)
            // 底部View
            else -> viewHolder = FooterViewHolder.creator(parent)
        }

        // Every holder type, the footer included, gets the adapter's shared click configuration.
        viewHolder.bindViewClickEvent(viewHolderConfig)

        return viewHolder
    }

    override fun praiseListListener(isLiked: Boolean, isMe: Boolean) {

    }

    override fun praiseBtnClickActionLog(feedModel: FeedModel, isBtnClicked: Boolean, isPraise: Boolean) {
        // A like records whether it came from the button, while a cancel drops that flag; both
        // pass a null module when no sensor context was set.
        if (isPraise) {
            FeedLogAction.instance.logLikeClick(sensorContext?.module ?: null, feedModel.postId, isBtnClicked, feedModel.recommendId)
        } else {
            FeedLogAction.instance.logLikeCancel(sensorContext?.module ?: null, feedModel.postId, feedModel.recommendId)
        }
    }

    fun setSensorsInfo(sensorContext: FeedSensorContext?) {
        this.sensorContext = sensorContext
    }

    fun configDisplayAlohaBtn(displayAlohaBtn: Boolean) {
        this.displayAlohaBtn = displayAlohaBtn
    }
}
