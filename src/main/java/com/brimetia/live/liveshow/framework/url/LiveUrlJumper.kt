/*
 * Opens a live show from a URL whose path is the live show id, with query parameters for the user,
 * the sharer and the channel. When a sharer is present, a share click is logged. When a user id is
 * present, a share summary request goes to the network store. The live show screen then starts
 * through a transparent activity without waiting for that request.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import com.brimetia.live.liveshow.event.liveShow.LiveShowStartEvent
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.liveshow.activity.TransparentStartLiveShowActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.IUrlJumper

class LiveUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        if (context == null) return
        val userId = uri.getQueryParameter("userId")
        val sharedby = uri.getQueryParameter("shareby")
        val channel = uri.getQueryParameter("channel")

        val liveShowId = uri.path?.replace("/", "")
        val source: String
        // The source label passed to the start screen is one of two fixed strings, chosen by
        // whether shareby is present, and only the shared case logs an extra share-module click.
        if (sharedby.isNullOrEmpty()) {
            source = "榜单"
        } else {
            //入口是分享
            source = "分享"
            LiveLogAction.logLiveClick(liveShowId, ActionLog.ActionLogModule.ShareLiveShow, uri.toString())
        }

        if (!userId.isNullOrEmpty()) {
            // The mapped result is ignored on success, errors go to ResultErrorHandler with the
            // context's request context, and a context that is an ApiRequestDisposedWatcher also
            // keeps the disposable.
            val disposable = NetworkStore().liveShowService.webLiveShareSummary(userId, null, sharedby, channel)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { e ->
                        val errorHandled = false
                        if (errorHandled) {
                            return@subscribe
                        }

                        ResultErrorHandler.handle(e, (context as? ApiRequestDisposedWatcher)?.startRequestContext)
                    })
            (context as? ApiRequestDisposedWatcher)?.addDisposable(disposable)
        }

        // This in-app-page click is logged on every jump, even when liveShowId is null and no
        // screen opens.
        LiveLogAction.logLiveClick(liveShowId, ActionLog.ActionLogModule.InAppWebPage, sourceUrl)
        if (liveShowId != null) {
            TransparentStartLiveShowActivity.starter(context, LiveShowStartEvent(liveShowId, null, null, null, null, false), source)
        }
    }
}
