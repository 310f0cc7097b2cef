package com.brimetia.live.liveshow.data.push.model

import android.content.Context
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.event.push.InboxMessageReadEvent
import org.greenrobot.eventbus.EventBus

/**
 * Posts the same read event whether or not the app is active, carrying every id in messageIds.
 */
class MessageReadPush(val sessionId: String, var messageIds: List<String>, pushId: String, notifyCount: Int, aps: PushApsModel, type: String)
    : PushModel(pushId, notifyCount, aps, type) {


    override fun applicationActiveAction(context: Context) {

        EventBus.getDefault().post(InboxMessageReadEvent(sessionId, messageIds))
    }

    override fun applicationNotActiveAction(context: Context) {

        EventBus.getDefault().post(InboxMessageReadEvent(sessionId, messageIds))
    }


}
