package com.brimetia.live.liveshow.data.push.model

import android.content.Context
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.event.push.InboxMessageCancelEvent
import org.greenrobot.eventbus.EventBus

/**
 * Posts the same cancel event whether or not the app is active, and never shows a notification
 * from here.
 */
class MessageCancelPush(val sessionId: String, val messageId: String, pushId: String, notifyCount: Int, aps: PushApsModel, type: String)
    : PushModel(pushId, notifyCount, aps, type) {


    override fun applicationActiveAction(context: Context) {

        EventBus.getDefault().post(InboxMessageCancelEvent(sessionId, messageId))
    }

    override fun applicationNotActiveAction(context: Context) {

        EventBus.getDefault().post(InboxMessageCancelEvent(sessionId, messageId))
    }


}
