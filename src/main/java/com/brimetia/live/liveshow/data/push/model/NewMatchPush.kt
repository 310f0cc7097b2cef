/*
 * Handles a match push. With the app in the foreground, it loads the matched user's profile and
 * posts an event carrying that user and this push. With the app in the background, it shows a
 * notification that opens the list of new contacts. The notification text is always a fixed string
 * resource, whatever the alert payload holds.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.event.push.MatchUserNotifyEvent
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.user.common.ListFragmentPagerFragment

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.data.user.result.ProfileResult
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler

class NewMatchPush(var userId: String, pushId: String, notifyCount: Int, aps: PushApsModel, type: String,
        val initiativeMatch: Boolean = false)
    : PushModel(pushId, notifyCount, aps, type) {

    override fun getPushText(context: Context): String = context.getString(R.string.aloha_push_notification_new_match)

    override fun applicationActiveAction(context: Context) {
        // A context that tracks requests gets the subscription so it can dispose it
        val watcher = context as? ApiRequestDisposedWatcher
        // ResultDataHandler unwraps the profile result, and the result is delivered on the main
        // thread, so subscribers to MatchUserNotifyEvent run on the UI thread. Failures go to
        // ResultErrorHandler with the watcher's request context, which is null when the context is
        // not a watcher.
        val disposed = NetworkStore().userService.userProfileView(userId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ProfileResult ->
                    EventBus.getDefault().post(MatchUserNotifyEvent(result.user, this))
                }, { e ->
                    ResultErrorHandler.handle(e, watcher?.startRequestContext)
                })
        watcher?.addDisposable(disposed)
    }

    override fun applicationNotActiveAction(context: Context) {
        val intent = ListFragmentPagerFragment.newIntentForUrlJumper(context, ListFragmentPagerFragment.ContactPagerType.ContactNew)
        PushNotificationManager.triggerPushNotification(context, this, intent)
    }

}
