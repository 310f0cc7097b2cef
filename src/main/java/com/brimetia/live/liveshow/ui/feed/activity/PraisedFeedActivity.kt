/*
 * Shows the liked-posts list, using FeedHistoryActivity with the liked-feed endpoint. loadFeedData
 * passes the cursor straight to feedLiked. startFeedPager builds a pager data source from the
 * loaded posts, the tapped position and lastCursor, with a lambda that fetches further pages from
 * the same endpoint. It then opens FeedDetailListActivity and logs the click.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsProfileLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.FeedListPagerDataSource

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_praised_feed.*

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.proto.ActionLog.ActionLogModule
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene

/**
 * 喜欢
 */
class PraisedFeedActivity : FeedHistoryActivity() {
    companion object {
        fun starter(context: Context?) {
            // A null context does nothing.
            if (context != null) {
                context.startActivity(Intent(context, PraisedFeedActivity::class.java))
                BaseActivity.overridePendingTransition(context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, which sets the layout that holds the title bar.
        feedHistoryTitleBarLayout.setTitle(getString(R.string.praised_post))
    }

    override fun loadFeedData(lastCursor: String?): Observable<Result<ListResult<FeedModel>>> {
        return networkStore.feedService.feedLiked(lastCursor)
    }

    override fun startFeedPager(model: FeedModel) {
        // The start position is the tapped post's index in feedList; indexOf returns -1 if the
        // post is absent. lastCursor lets the pager continue from where this grid stopped.
        val feedListPagerDataSource = FeedListPagerDataSource(feedList, feedList.indexOf(model), lastCursor) {
            RemoteStorage.feedService.feedLiked(it)
        }
        val loggerModuleInfo = LoggerModuleInfo(ActionLogModule.PostStream, ActionLogModule.PraisedFeed, null)
        // Records the post stream reached from the liked-posts page, in the liked-post scene.
        val sensorContext = FeedSensorContext(SensorPosition.PostStream, SensorPosition.PraisedFeed,
                SensorPosition.Unknown, loggerModuleInfo, SensorScene.LikedPost)

        FeedDetailListActivity.starter(this, feedListPagerDataSource, getString(R.string.praised_post), sensorContext)
        // Logs the click twice: once as an action log with the post and author IDs, once as a
        // sensors thumbnail click.
        FeedLogAction.logClickToStream(ActionLogModule.PraisedFeed, model.postId, model.user.userId(), null)
        SensorsProfileLog.thumbnailClick(model.user.userId(), model.postId, model.feedType, model.hashtag?.name, model.uniqueId, SensorPosition.PraisedFeed, SensorPosition.Setting)
    }
}
