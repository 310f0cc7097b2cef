/*
 * Handles greeting-message pushes: builds text from the pending count and alert data, and routes
 * delivery to the contact screen's greet pager. When the app is active, it first posts a
 * NewGreetMessageEvent with the sender id on the default EventBus, then raises the notification;
 * otherwise it only raises the notification.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.event.push.NewGreetMessageEvent
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment

import org.greenrobot.eventbus.EventBus

class GreetMessagePush(
        pushId: String,
        var fromUserId: String,
        notifyCount: Int,
        aps: PushApsModel,
        type: String) : PushModel(pushId, notifyCount, aps, type) {

    companion object {

        val ALOHA_PUSH_Notification_Greet_Message = "ALOHA_PUSH_Notification_Greet_Message"
        val ALOHA_PUSH_Notification_Greet_Message_NoDetail = "ALOHA_PUSH_Notification_Greet_Message_NoDetail"

    }

    override fun getPushText(context: Context): String {
        val realCount = PushNotificationManager.getNewNotifyCount(getNotifyId())

        var pushContent = context.getString(R.string.aloha_push_notification_greet_message_no_detail, realCount)


        val args = alertLocArgs
        // The counted no-detail text is used when there are no arguments or more than one
        // notification is pending; e.g. a count of 2 returns it even when arguments are present.
        if (args == null || (args != null && (args.size == 0 || realCount > 1))) {
            return pushContent
        }


        val key = alertLocKey
        if (key != null) {
            val firstRealArg = args[0]
            // A missing second argument becomes an empty string, so the detailed format always
            // gets two values.
            val secondRealArg = if (args.size > 1) args[1] else ""

            // Only this key switches to the detailed text; any other key, including the no-detail
            // constant, keeps the counted text.
            if (key == ALOHA_PUSH_Notification_Greet_Message) {
                pushContent = context.getString(R.string.aloha_push_notification_greet_message, firstRealArg, secondRealArg)
            }
        }
        return pushContent
    }

    override fun applicationActiveAction(context: Context) {
        EventBus.getDefault().post(NewGreetMessageEvent(fromUserId))
        handlePush(context);
    }

    override fun applicationNotActiveAction(context: Context) {
        handlePush(context);
    }

    private fun handlePush(context: Context) {
        val intent = ContactPagerFragment.newIntentForUrlJumper(context, ContactPagerFragment.ChatPagerType.Greet)
        PushNotificationManager.triggerPushNotification(context, this, intent);
    }
}
