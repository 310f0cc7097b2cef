/*
 * Receives Xiaomi push callbacks, and only onReceiveMessage passes data on. It takes the "json"
 * entry of the message's extra map and hands it, with the context, to PushMessageDeserializer
 * tagged as PushTunnel.Xiaomi. The notification and pass-through callbacks only log the extra map,
 * and command results are ignored.
 */
package com.brimetia.aloapp.push.xiaomi

import android.content.Context

import com.brimetia.aloapp.push.PushMessageDeserializer
import com.brimetia.aloapp.push.PushTunnel
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

import quavarix.android.framework.logger.logLazy

class XiaomiPushReceiver : PushMessageReceiver() {
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        logLazy { "onNotificationMessageClicked receive push message ${message.extra}" }
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        logLazy { "onNotificationMessageArrived receive push message ${message?.extra}" }
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        logLazy { "onReceivePassThroughMessage receive push message ${message.extra}" }
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {

    }

    override fun onReceiveMessage(context: Context?, message: MiPushMessage?) {
        logLazy { "receive push message ${message?.extra}" }
        // The hand-off needs both the context and the message, so if either is null the call ends
        // after the log line.
        context ?: return
        message ?: return
        // If the extra map is null, let skips the hand-off. Otherwise the value under the "json"
        // key is turned into a string with toString() before it is passed on.
        message.extra?.let {
            PushMessageDeserializer.handlePushMessage(it["json"].toString(), context, PushTunnel.Xiaomi)
        }
    }
}
