/*
 * Opens the full profile screen for a user named by a URI. The id is read from a "userId" query
 * parameter or, when that is missing or empty, from the path. The profile is fetched from the user
 * service and, on the main thread, handed to ProfileActivity with a sensor context that marks the
 * visit as coming from a URL scheme. Only an Activity context gets this far.
 */
package com.brimetia.live.liveshow.framework.url

import android.app.Activity
import android.content.Context
import android.net.Uri
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.user.result.ProfileResult
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity

class UserUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        val activity = context as? Activity ?: return
        var userId = uri.getQueryParameter("userId")
        if (userId.isNullOrEmpty()) {
            // The parsing matches the post route: "/77&shareby=5" gives "77", and with no path the
            // id stays null and the request is skipped.
            userId = uri.path?.replace("/", "")?.split("&shareby=")?.firstOrNull()
        }

        userId?.let { id ->
            val watcher = context as? ApiRequestDisposedWatcher
            val disposed = RemoteStorage.userService().userProfileView(id)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: ProfileResult ->
                        val profileContext = ProfileSensorContext(ViewProfilePrefer.URLSchemeToProfile.value,
                                null,
                                result.user.me,
                                SensorPosition.Unknown,
                                SensorPosition.Unknown,
                                null,
                                null)
                        ProfileActivity.starter(activity, result.user, profileContext)
                    }, {
                        ResultErrorHandler.handle(it, watcher?.startRequestContext)
                    })
            watcher?.addDisposable(disposed)
        }
    }
}
