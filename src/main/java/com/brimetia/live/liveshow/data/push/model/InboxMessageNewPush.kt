package com.brimetia.live.liveshow.data.push.model

import android.content.Context
import android.content.Intent
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.data.push.PushType
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.contact.UnreadCountUnMatchForOtherSessionWatcher
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger
import quavarix.android.framework.extension.PushUtil

/**
 * New-message push for one chat session. Messages from the same session share one notification id
 * and a running count kept in chatNewMessageMap.
 */
class InboxMessageNewPush(
        val sessionId: String,
        val messageId: String,
        val messageCount: Int = 0,
        private val newMatchCount: Int = 0,
        pushId: String, notifyCount: Int, aps: PushApsModel, type: String)
    : PushModel(pushId, notifyCount, aps, type) {

    companion object {
        const val INBOX_MSG_SESSION_ID = "notification.sessionId"
        const val INBOX_MSG_MESSAGE_ID = "notification.messageId"
        const val ALOHA_PUSH_Notification_New_Message_Text = "ALOHA_PUSH_Notification_New_Message_Text"
        const val ALOHA_PUSH_Notification_New_Message_NoDetail = "ALOHA_PUSH_Notification_New_Message_NoDetail"
        const val ALOHA_PUSH_Notification_New_Message_Photo = "ALOHA_PUSH_Notification_New_Message_Photo"

        const val ALOHA_PUSH_Notification_New_Message_Snap_Photo_NoDetail =
                "ALOHA_PUSH_Notification_New_Message_Snap_Photo_NoDetail"
        const val ALOHA_PUSH_Notification_New_Message_Snap_Photo =
                "ALOHA_PUSH_Notification_New_Message_Snap_Photo"
        const val ALOHA_PUSH_Notification_New_Message_Snap_Text_NoDetail =
                "ALOHA_PUSH_Notification_New_Message_Snap_Text_NoDetail"
        const val ALOHA_PUSH_Notification_New_Message_Snap_Text =
                "ALOHA_PUSH_Notification_New_Message_Snap_Text"
        const val ALOHA_PUSH_Notification_Screen_Capture =
                "ALOHA_PUSH_Notification_Screen_Capture"

        /**
         * Ids start at a random value below 1,000,000 and go up by one for each session seen for
         * the first time.
         */
        private val atomicId = AtomicInteger(Random().nextInt(1000000))

        // session id -> (notification id, number of new messages)
        val chatNewMessageMap: MutableMap<String, Pair<Int, Int>> = linkedMapOf()
    }

    /**
     * Reuses the session's id so a later message replaces the existing notification. A new entry
     * starts at count 0, and getPushText then counts this message as 1.
     */
    override fun getNotifyId(): Int {

        val p = chatNewMessageMap[sessionId]
        if (p == null) {
            val id = atomicId.incrementAndGet()
            chatNewMessageMap[sessionId] = Pair(id, 0)
            return id
        } else {
            return p.first
        }

    }

    /**
     * Uses the third alert argument when there are at least three; otherwise the app name.
     */
    override fun getPushTiTle(context: Context): String {
        val args = alertLocArgs
        return if (args != null && args.size >= 3) {
            args[2]
        } else {
            context.getString(R.string.aloha_app_name)
        }
    }

    override fun getPushText(context: Context): String {

        // Each call adds one to the session's count, so calling this twice for one push counts the
        // message twice.
        var notifyId: Int
        var currentCount = 0

        val p = chatNewMessageMap[sessionId]
        if (p == null) {
            notifyId = atomicId.incrementAndGet()
            currentCount = 1
        } else {
            notifyId = p.first
            currentCount = p.second + 1
        }

        // Example: a session with entry (id, 2) becomes (id, 3), and the plural string is shown
        // with 3.
        chatNewMessageMap[sessionId] = Pair(notifyId, currentCount)

        var pushText = context.getString(
                R.string.aloha_push_notification_new_message_nodetail, currentCount)
        // Default for keys not matched below. Snap_Photo and Screen_Capture keep this choice and
        // only change the detail text.
        var textId = if (currentCount > 1) {
            R.string.aloha_push_notification_new_message_text
        } else {
            R.string.aloha_push_notification_new_message_text_single
        }

        // The first alert argument is the sender's nickname. It is empty when there are no
        // arguments.
        val userNickName = alertLocArgs?.get(0) ?: ""

        var detailText = ""
        val key = alertLocKey
        when (key) {
            ALOHA_PUSH_Notification_New_Message_Text -> {
                alertLocArgs?.get(1)?.let { detailText = it }
                textId = if (currentCount > 1) {
                    R.string.aloha_push_notification_new_message_text
                } else {
                    R.string.aloha_push_notification_new_message_text_single
                }
            }
            ALOHA_PUSH_Notification_New_Message_Photo -> {
                detailText = context.getString(R.string.aloha_push_notification_new_message_photo)
                textId = if (currentCount > 1) {
                    R.string.aloha_push_notification_new_message_text
                } else {
                    R.string.aloha_push_notification_new_message_text_single
                }
            }
            ALOHA_PUSH_Notification_New_Message_Snap_Photo -> {
                detailText = context.getString(R.string.aloha_push_notification_new_message_photo)
            }

            ALOHA_PUSH_Notification_New_Message_Snap_Text -> {
                detailText = context.getString(R.string.snap_text_message)
                textId = if (currentCount > 1) {
                    R.string.aloha_push_notification_new_message_snap
                } else {
                    R.string.aloha_push_notification_new_message_snap_single
                }
            }
            ALOHA_PUSH_Notification_Screen_Capture -> {
                detailText = context.getString(R.string.screen_capture_notify)
            }
        }

        // NoDetail variants show only the count and never the nickname or detail.
        if (key == ALOHA_PUSH_Notification_New_Message_NoDetail ||
                key == ALOHA_PUSH_Notification_New_Message_Snap_Photo_NoDetail ||
                key == ALOHA_PUSH_Notification_New_Message_Snap_Text_NoDetail) {
            pushText = context.getString(
                    R.string.aloha_push_notification_new_message_nodetail, currentCount)
        } else {

            // The plural string takes the count first. The single string takes only the nickname
            // and detail.
            pushText = if (currentCount > 1) {
                context.getString(textId, currentCount, userNickName, detailText)
            } else {
                context.getString(textId, userNickName, detailText)
            }

        }
        return pushText
    }

    /**
     * Stores the server's unread and match counts before notifying watchers, so listeners read the
     * new values.
     */
    override fun applicationActiveAction(context: Context) {
        LocalStore.setChatUnreadCount(messageCount)
        LocalStore.setNewMatchCount(newMatchCount)

        UnreadCountUnMatchForOtherSessionWatcher.sentChatUnreadCountChangeEvent()

        val currentSessionId = AlohaLiveShow.applicationHelper.currentChatSessionId

        val intent = Intent(PushType.InboxMessageNew.type).apply {
            putExtra(INBOX_MSG_SESSION_ID, sessionId)
            putExtra(INBOX_MSG_MESSAGE_ID, messageId)
        }
        context.sendBroadcast(intent)


        // Only when no chat session is open and main tab 1 is showing does it play the ringtone
        // alone. Otherwise it posts a notification.
        if (currentSessionId != null || MainActivity.currentTabPosition != 1) {
            handlePush(context)
        } else {

            PushUtil.playRingtoneIfEnabled(context, localSound, soundEnable, PushUtil.getRingtoneUri(true))
        }

    }

    /**
     * In the background, the broadcast is sent and a notification is always posted.
     */
    override fun applicationNotActiveAction(context: Context) {
        var intent = Intent(PushType.InboxMessageNew.type).apply {
            putExtra(INBOX_MSG_SESSION_ID, sessionId)
            putExtra(INBOX_MSG_MESSAGE_ID, messageId)
        }
        context.sendBroadcast(intent)
        handlePush(context)

    }

    /**
     * Tapping the notification opens the contact pager on its Message page.
     */
    private fun handlePush(context: Context) {
        val intent = ContactPagerFragment.newIntentForUrlJumper(context,
                ContactPagerFragment.ChatPagerType.Message)
        PushNotificationManager.triggerPushNotification(context, this, intent)
    }


}
