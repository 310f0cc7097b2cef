/*
 * Opens the detail screen for a feed post named by a URI, after fetching that post from the feed
 * service. The id comes from a "postId" query parameter or, failing that, from the path. The first
 * post in the result goes to FeedDetailActivity with a logging context that marks the source as
 * feed detail. Nothing happens unless the context is a FragmentActivity.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity

class PostUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        val activity = context as? FragmentActivity ?: return
        var postId = uri.getQueryParameter("postId")
        if (postId.isNullOrEmpty()) {
            // This path is used when the query parameter is missing or empty: slashes are dropped
            // and anything from "&shareby=" on is cut, so "/42&shareby=7" yields "42".
            postId = uri.path?.replace("/", "")?.split("&shareby=")?.firstOrNull()
        }

        // A null id, which comes from a missing path, skips the request.
        postId?.let { id ->
            val watcher = context as? ApiRequestDisposedWatcher
            val disposed = RemoteStorage.feedService().feedDetail(id)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: ListResult<FeedModel> ->
                        result.list?.firstOrNull()?.let { feedModel ->
                            val loggerInfo = LoggerModuleInfo(ActionLog.ActionLogModule.FeedDetail,
                                    ActionLog.ActionLogModule.Unknown,
                                    ActionLog.ActionLogModule.Unknown)
                            val feedContext = FeedSensorContext(SensorPosition.FeedDetail,
                                    SensorPosition.Unknown,
                                    SensorPosition.Unknown,
                                    loggerInfo,
                                    null)
                            FeedDetailActivity.starter(activity, feedModel, false, feedContext, false)
                        }
                    }, {
                        // Errors go to the shared handler, with the watcher's request context when
                        // the activity provides one.
                        ResultErrorHandler.handle(it, watcher?.startRequestContext)
                    })
            watcher?.addDisposable(disposed)
        }
    }
}
