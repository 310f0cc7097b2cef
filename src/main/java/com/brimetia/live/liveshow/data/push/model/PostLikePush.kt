/*
 * Builds the text of a post-like push the same way as the comment push: a count summary when more
 * than one new notification is pending, otherwise detail chosen by the alert loc key. Actions come
 * from NotifyPush.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager

class PostLikePush(var userId: String, var postId: String, notifyCount: Int, pushId: String, aps: PushApsModel, type: String)
    : NotifyPush(notifyCount, pushId, aps, type) {

    companion object {
        val ALOHA_PUSH_Notification_Post_Like = "ALOHA_PUSH_Notification_Post_Like"
        val ALOHA_PUSH_Notification_Post_Like_NoDetail = "ALOHA_PUSH_Notification_Post_Like_NoDetail"
    }

    override fun getPushText(context: Context): String {
        val count = PushNotificationManager.getNewNotifyCount(getNotifyId())
        var content = context.getString(R.string.aloha_push_notification_post_comment_nodetail, count)
        if (count > 1) {
            return content
        }

        // Only the like key gets detail: the first argument is prepended to the like string with
        // no separator, and any other key keeps the count summary.
        when (alertLocKey) {
            ALOHA_PUSH_Notification_Post_Like -> {
                content = context.getString(R.string.aloha_push_notification_post_like)
                alertLocArgs?.get(0)?.let {
                    content = it + content
                }
            }

        }
        return content
    }

}
