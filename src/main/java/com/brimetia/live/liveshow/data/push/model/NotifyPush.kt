/*
 * Base for notification-list pushes: in both app states it maps the push type to a tab of the
 * notification pager and triggers a system notification that opens that tab. In the foreground it
 * first posts an event so the bottom tab's unread count is refreshed.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.data.push.PushType
import com.brimetia.live.liveshow.ui.main.event.RefreshBottomTabUnreadCountEvent
import com.brimetia.live.liveshow.ui.notify.NotifyPagerActivity

import org.greenrobot.eventbus.EventBus

open class NotifyPush(notifyCount: Int, pushId: String,
        aps: PushApsModel, type: String) : PushModel(pushId, notifyCount, aps, type) {

    override fun applicationActiveAction(context: Context) {
        EventBus.getDefault().post(RefreshBottomTabUnreadCountEvent())
        handlePush(context)
    }

    override fun applicationNotActiveAction(context: Context) {
        handlePush(context)
    }

    private fun handlePush(context: Context) {
        // Aloha maps to the new-aloha tab and likes to the like tab; comments and any other type
        // fall back to the dynamic tab, so an unknown type still opens the pager.
        val pagerType: NotifyPagerActivity.NotifyPagerType = when (type) {
            PushType.Aloha.type -> {
                NotifyPagerActivity.NotifyPagerType.NewAlohaNotify
            }
            PushType.PostComment.type -> {
                NotifyPagerActivity.NotifyPagerType.DynamicNotify
            }
            PushType.PostLike.type -> {
                NotifyPagerActivity.NotifyPagerType.LikeNotify
            }
            else -> NotifyPagerActivity.NotifyPagerType.DynamicNotify
        }
        val intent = NotifyPagerActivity.newIntentForUrlJumper(context, pagerType)
        PushNotificationManager.triggerPushNotification(context, this, intent)
    }
}
