/*
 * Turns an aloha push into notification text, choosing by the new-notification count that
 * PushNotificationManager reports for this push's notify id. It reads the alert key and arguments
 * it inherits from NotifyPush.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager

class AlohaPush (
        var userId: String,
        pushId: String, notifyCount: Int,
        aps: PushApsModel, type: String) : NotifyPush(notifyCount, pushId, aps, type) {

    companion object {
        val ALOHA_PUSH_Notification_Aloha = "ALOHA_PUSH_Notification_Aloha"
    }

    override fun getPushText(context: Context): String {
        val realCount = PushNotificationManager.getNewNotifyCount(getNotifyId())
        var pushContent = context.getString(R.string.aloha_push_notification_post_aloha_nodetail, realCount)
        // Two or more pending: keep the counted summary, e.g. a count of 3 is formatted into it.
        if(realCount > 1){
            return pushContent
        }
        val args = alertLocArgs
        // With no arguments, the prefix is empty and the line starts with the aloha string itself.
        val firstRealArg = args?.firstOrNull() ?: ""
        val key = alertLocKey
        if (key != null && key == ALOHA_PUSH_Notification_Aloha) {
            pushContent = firstRealArg + context.getString(R.string.aloha_push_notification_aloha)
        }
        return pushContent
    }

}
