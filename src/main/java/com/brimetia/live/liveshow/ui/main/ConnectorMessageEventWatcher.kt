/*
 * Reacts to connector messages posted on EventBus for as long as a lifecycle owner lives. onCreate
 * must be called first: it adds the watcher as a lifecycle observer and registers it with
 * EventBus, and ON_DESTROY unregisters it. A new chat message is parsed, its session is fetched by
 * id and the callback runs; a notify message is passed on as a RefreshBottomTabUnreadCountEvent.
 */
package com.brimetia.live.liveshow.ui.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.brimetia.live.connector.grpc.CuConnectorOuterClass
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.data.connector.ChatConnectorMessage
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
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

    fun onCreate(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        // Call once per instance, because EventBus throws when the same subscriber registers
        // twice.
        EventBus.getDefault().register(this)
    }

    /**
     * Delivered on the main thread, so the callback may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConnectorMessageEvent) {
        // A null or empty body is dropped before any JSON parsing.
        if (event.message.body.isNullOrEmpty()) {
            return
        }
        // Only MessageNew and NewNotify are acted on; other types are ignored.
        when (event.message.type) {
            CuConnectorOuterClass.MessageType.MessageNew -> {
                // Malformed JSON makes Gson throw here, on the main thread.
                val message =
                    Gson().fromJson(event.message.body, ChatConnectorMessage::class.java)
                AlohaLiveShow.applicationHelper.getNewSession(message.sessionId)
                callback.invoke()
                return
            }
            // GrpcConnectorService has stored the counts; the Feed tab's bell and the badges show them.
            CuConnectorOuterClass.MessageType.NewNotify -> EventBus.getDefault().post(RefreshBottomTabUnreadCountEvent())
            else -> {

            }
        }
    }

    /**
     * Runs automatically because onCreate added this observer to the lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
    }
}
