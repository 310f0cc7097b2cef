/*
 * Builds the text of a post-comment push. When more than one new notification is pending under
 * this notify id, it shows a single count summary; otherwise it picks a template by the alert loc
 * key and fills it from the alert arguments. Action handling is inherited from NotifyPush
 * unchanged.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager

class PostCommentPush(notifyCount: Int, pushId: String, aps: PushApsModel, type: String)
    : NotifyPush(notifyCount, pushId, aps, type) {

    companion object {
        val ALOHA_PUSH_Notification_Post_Comment = "ALOHA_PUSH_Notification_Post_Comment"
        val ALOHA_PUSH_Notification_Post_Comment_NoDetail = "ALOHA_PUSH_Notification_Post_Comment_NoDetail"
        val ALOHA_PUSH_Notification_Post_Tag = "ALOHA_PUSH_Notification_Post_Tag"

        val ALOHA_PUSH_Notification_Post_Comment_Reply = "ALOHA_PUSH_Notification_Post_Comment_Reply"
        val ALOHA_PUSH_Notification_Post_Comment_Reply_On_My_Post = "ALOHA_PUSH_Notification_Post_Comment_Reply_On_My_Post"
        val ALOHA_PUSH_Notification_Post_Comment_Reply_On_Others_Post = "ALOHA_PUSH_Notification_Post_Comment_Reply_On_Others_Post"
    }

    override fun getPushText(context: Context): String {
        // The count comes from the notification manager for this notify id. The summary built from
        // it is also the fallback when the key is null or matches no branch, which includes the
        // NoDetail key.
        val count = PushNotificationManager.getNewNotifyCount(getNotifyId())
        var content = context.getString(R.string.aloha_push_notification_post_comment_nodetail, count)
        // Only a count above one returns early; a count of one or zero goes on to the detailed
        // templates.
        if (count > 1) {
            return content
        }
        if (alertLocKey != null) {
            val userName = alertLocArgs?.get(0) ?: ""
            when (alertLocKey) {
                ALOHA_PUSH_Notification_Post_Tag -> {
                    content = context.getString(R.string.aloha_push_notification_post_tag, userName)
                }
                ALOHA_PUSH_Notification_Post_Comment -> {
                    // A null argument list gives an empty markType.
                    val markType = alertLocArgs?.get(1) ?: ""
                    content = context.getString(R.string.aloha_push_notification_post_comment, userName, markType)
                }
                ALOHA_PUSH_Notification_Post_Comment_Reply, ALOHA_PUSH_Notification_Post_Comment_Reply_On_Others_Post -> {
                    val markType = alertLocArgs?.get(1) ?: ""
                    content = context.getString(R.string.aloha_push_notification_post_comment_reply, userName, markType)
                }
                // Reply on my post takes three arguments: for args [name, kind, reply], all three
                // fill the template in that order, and a null list gives an empty string for each.
                ALOHA_PUSH_Notification_Post_Comment_Reply_On_My_Post -> {
                    val markType = alertLocArgs?.get(1) ?: ""
                    val reply = alertLocArgs?.get(2) ?: ""
                    content = context.getString(R.string.aloha_push_notification_post_comment_reply_on_my_post, userName, markType, reply)
                }
            }
        }

        return content
    }

}
