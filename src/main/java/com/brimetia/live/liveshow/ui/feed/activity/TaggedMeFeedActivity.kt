/*
 * Reuses the FeedHistoryActivity list screen but loads its pages from the feedTagedme endpoint and
 * retitles it with the taged_post string. Tapping a post hands the loaded list, the tapped index
 * and the current cursor to FeedDetailListActivity so paging can carry on there. It then records
 * the click in both the action log and the sensors log.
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

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.TitleBarLayout

class TaggedMeFeedActivity : FeedHistoryActivity() {

    companion object {
        /**
         * Does nothing when context is null; the transition override runs right after
         * startActivity so it applies to this launch.
         */
        fun starter(context: Context?) {
            context?.let {
                val intent = Intent(context, TaggedMeFeedActivity::class.java)
                context.startActivity(intent)
                BaseActivity.overridePendingTransition(context)
            }
        }
    }


    /**
     * Each call fetches one page, keyed by the cursor that the previous page returned.
     */
    override fun loadFeedData(lastCursor: String?): Observable<Result<ListResult<FeedModel>>> {
        return networkStore.feedService.feedTagedme(lastCursor)
    }

    override fun startFeedPager(model: FeedModel) {
        // indexOf gives -1 if the model is not in feedList; the lambda lets the pager fetch
        // further pages of the same tagged feed, receiving the cursor as it.
        val dataSource = FeedListPagerDataSource(feedList, feedList.indexOf(model),
                lastCursor) {
            RemoteStorage.instance.feedService.feedTagedme(it)
        }
        val moduleInfo = LoggerModuleInfo(ActionLog.ActionLogModule.PostStream, ActionLog.ActionLogModule.TagedFeed, null)
        val fromContext = FeedSensorContext(SensorPosition.PostStream, SensorPosition.TagedFeed, SensorPosition.Unknown, moduleInfo, null)
        FeedDetailListActivity.starter(this, dataSource, getString(R.string.taged_post), fromContext)
        FeedLogAction.instance.logClickToStream(ActionLog.ActionLogModule.TagedFeed, model.postId, model.user.userId(), null)
        SensorsProfileLog.thumbnailClick(model.user.userId(), model.postId, model.feedType, model.hashtag?.name, model.uniqueId, SensorPosition.TagedFeed, SensorPosition.Setting)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, which must already have built the screen so the lookup by id
        // finds the title bar.
        findViewById<TitleBarLayout>(R.id.feedHistoryTitleBarLayout).setTitle(getString(R.string.taged_post))
    }
}
