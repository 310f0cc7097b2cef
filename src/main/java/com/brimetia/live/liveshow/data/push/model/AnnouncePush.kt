/*
 * Produces announcement notification text: a counted summary when more than one new notification
 * is pending for this push's notify id, otherwise the first alert argument as sent.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager

class AnnouncePush (
        notifyCount: Int, pushId: String, aps: PushApsModel, type: String)
    : NotifyPush(notifyCount, pushId, aps, type) {

    override fun getPushText(context: Context): String {
        val realCount = PushNotificationManager.getNewNotifyCount(getNotifyId())
        var pushContent = context.getString(R.string.aloha_push_notification_Announce, realCount)
        // At a count of 1 or less, including 0, a present argument list replaces the summary.
        if(realCount > 1){
            return pushContent
        }
        val args = alertLocArgs
        if (args != null) {
            pushContent = args[0]
        }
        return pushContent
    }

}
