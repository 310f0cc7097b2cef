/*
 * Opens a compact profile for a user named in the URI path by fetching it over the network and
 * then, on the main thread, posting it as an EventBus event for whichever screen listens. An alert
 * overlay is hidden before the request and dismissed on success and on error alike.
 */
package com.brimetia.live.liveshow.framework.url

import android.app.Activity
import android.content.Context
import android.net.Uri
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.data.user.result.ProfileResult
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.view.AlertLayout
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent

class MiniUserUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        val activity = context as? Activity ?: return
        // Every slash is removed, so "/123" gives "123" and "/a/b" gives "ab"; a URI with no path
        // ends the jump here.
        val userId = uri.path?.replace("/", "") ?: return
        AlertLayout.get(activity.window).hide()
        val watcher = context as? ApiRequestDisposedWatcher
        val disposed = RemoteStorage.userService().userMiniProfile(userId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ProfileResult ->
                    AlertLayout.dismiss(activity.window)
                    EventBus.getDefault().post(ShowMiniProfileEvent(result.user))
                }, {
                    AlertLayout.dismiss(activity.window)
                    ResultErrorHandler.handle(it, watcher?.startRequestContext)
                })
        // The subscription is tracked only when the context is an ApiRequestDisposedWatcher.
        watcher?.addDisposable(disposed)
    }
}
