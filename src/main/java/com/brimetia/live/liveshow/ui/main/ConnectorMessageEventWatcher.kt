package com.brimetia.live.liveshow.ui.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.brimetia.live.connector.grpc.CuConnectorOuterClass
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.data.connector.ChatConnectorMessage
import com.brimetia.live.liveshow.data.connector.NotifyConnectorMessage
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.main.event.RefreshBottomTabUnreadCountEvent
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * OnConnectorMessageEventWatcher message receive
 *
 */
class ConnectorMessageEventWatcher(val callback: () -> Unit) : LifecycleObserver {

    /**
     * Registration here is undone by the ON_DESTROY handler, so events stop with the lifecycle.
     */
    fun onCreate(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        EventBus.getDefault().register(this)
    }

    /**
     * MAIN thread mode, so the callback runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConnectorMessageEvent) {
        // Empty bodies are dropped before any JSON parsing.
        if (event.message.body.isNullOrEmpty()) {
            return
        }
        // Only MessageNew and NewNotify are acted on; other types are ignored.
        when (event.message.type) {
            CuConnectorOuterClass.MessageType.MessageNew -> {
                val message =
                    Gson().fromJson(event.message.body, ChatConnectorMessage::class.java)
                // The session lookup runs before the callback is invoked.
                AlohaLiveShow.applicationHelper.getNewSession(message.sessionId)
                callback.invoke()
                return
            }
            // The server's unread notifications by list (the type each list answers with) reach
            // the Feed tab's bell and the notification tabs; a NewNotify without them changes none.
            CuConnectorOuterClass.MessageType.NewNotify -> {
                val counts = Gson().fromJson(event.message.body, NotifyConnectorMessage::class.java).entity
                val (aloha, moment, like) = listOf("aloha", "moment", "like").map { counts[it]?.toIntOrNull() ?: return }
                LocalStore.setNotifyAlohaCount(aloha)
                LocalStore.setNotifyWithoutAlohaPostLikeCount(moment)
                LocalStore.setNotifyPostLikeCount(like)
                LocalStore.setNotifyCount(aloha + moment + like)
                EventBus.getDefault().post(RefreshBottomTabUnreadCountEvent())
            }
            else -> {

            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
    }
}
