/*
 * Receives Xinge push callbacks and only acts on pass-through text messages, which it forwards to
 * PushMessageDeserializer tagged with PushTunnel.Xinge. The message's custom content is read as a
 * JSON object, and its "json" entry is handed on as a string. Notification clicks, displays,
 * registration, unregistration and tag results all arrive here but are ignored.
 */
package com.brimetia.aloapp.push.xinge

import android.content.Context
import com.brimetia.aloapp.push.PushMessageDeserializer
import com.brimetia.aloapp.push.PushTunnel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.framework.gson.PushJsonDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import quavarix.android.framework.logger.logLazy

/**
 * for XingePush
 */
class XingePushReceiver : XGPushBaseReceiver() {

    /**
     * Built on first access, with PushJsonDeserializer registered so that PushModel values are
     * read through it.
     */
    val gson: Gson by lazy {
        GsonBuilder()
                .registerTypeAdapter(PushModel::class.java, PushJsonDeserializer())
                .create()
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        logLazy { message.toString() }

        message?.let {
            // Uses a plain Gson to read the custom content into an untyped map, and Gson returns
            // null for null input.
            val map: Map<*, *>? = Gson().fromJson<Map<*, *>>(it.getCustomContent(), Map::class.java)
            // If the map is null or has no "json" key, toString() on null produces the text
            // "null", and that text is still passed on. Nothing is dispatched when context is
            // null.
            context?.let { PushMessageDeserializer.handlePushMessage(map?.get("json").toString(), it, PushTunnel.Xinge) }
        }
    }

    override fun onNotifactionClickedResult(context: Context?, notifiShowedRlt: XGPushClickedResult?) {
    }

    override fun onNotifactionShowedResult(context: Context?, notifiShowedRlt: XGPushShowedResult?) {
    }

    override fun onUnregisterResult(context: Context?, p1: Int) {
    }

    override fun onSetTagResult(context: Context?, p1: Int, p2: String?) {
    }

    override fun onDeleteTagResult(context: Context?, p1: Int, p2: String?) {
    }

    override fun onRegisterResult(context: Context?, errorCode: Int, message: XGPushRegisterResult?) {
    }

}
