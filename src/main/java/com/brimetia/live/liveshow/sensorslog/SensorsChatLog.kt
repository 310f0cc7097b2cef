/*
 * Builds and tracks the "EnterChat" and "SendMessage" events. Both start from getAlohaProperties,
 * which copies the recommend context into a new JSONObject, and then add the chat fields. The
 * string constants give fixed labels for parameters such as chat type and message type.
 */
package com.brimetia.live.liveshow.sensorslog

import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.data.user.result.BaseRecommendContext
import quavarix.android.framework.data.user.result.RecommendContext
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings

object SensorsChatLog {
    const val Match = "匹配"
    const val Aloha = "关注了对方"
    const val NoRelationship = "无关系"

    // 聊天类型
    const val Chat = "聊天" // 普通聊天
    const val PrivateMessage = "动态私信" // 动态私信

    // 消息类型
    const val TextMessage = "普通文字"
    const val ImageMessage = "普通图片"

    const val Others = "其他"

    // 阅后即焚消息类型
    const val SnapTextMessage = "阅后即焚文字" //阅后即焚文字
    const val SnapImageMessage = "阅后即焚图片" //阅后即焚图片

    /*
    *  进入聊天
    * */
    fun enterChat(
        messageGetId: String,
        chatType: String, // 聊天类型
        relationship: String, // 关系
        enterChatPosition: String?,// 功能位置
        enterChatSource: String? = null,
        feedId: String? = null,
        recommend: StaggeredRecommendContext? = null,
        scene: SensorScene?
    ) {
        try {
            // The fields below are put after the context is copied, so an argument overwrites any
            // context entry under the same key, for example "chat_type".
            val jsonObject = getAlohaProperties(recommend)
            jsonObject.put("messageget_id", messageGetId)
            jsonObject.put("chat_type", chatType)
            jsonObject.put("enter_chat_position", enterChatPosition)
            jsonObject.put("operation_scene", scene?.value)
            jsonObject.put("relationship", relationship)
            jsonObject.put("enter_chat_source",enterChatSource)
            jsonObject.put("feed_id",feedId)
            SensorsAnalytics.track("EnterChat", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /*
    *  发送消息
    * */
    fun sendMessage(
        messageGetId: String,
        relationship: String, // 关系
        messageType: String, // 消息类型
        chatType: String, // 聊天类型
        enterChatPosition: String,// 功能位置
        isSuccess: Boolean,
        failReason: String?,
        recommendContext: RecommendContext? = null,
        scene: SensorScene?,
        matchedMessage: String? = null
    ) {
        try {
            val jsonObject = getAlohaProperties(recommendContext)
            jsonObject.put("messageget_id", messageGetId)
            // The enterChatPosition argument is stored under "send_message_position" for this
            // event.
            jsonObject.put("send_message_position", enterChatPosition)
            // Here the context takes precedence. The argument is written only when the context has
            // no value for the key. Example: a context {"relationship":"匹配"} with the argument
            // "无关系" keeps 匹配.
            val relationshipLog = recommendContext?.context?.get("relationship")
            if (relationshipLog == null) {
                jsonObject.put("relationship", relationship)
            }

            val chatTypeLog = recommendContext?.context?.get("chat_type")
            if (chatTypeLog == null) {
                jsonObject.put("chat_type", chatType)
            }
            jsonObject.put("message_type", messageType)
            jsonObject.put("operation_scene", scene?.value)
            jsonObject.put("is_success", isSuccess)
            jsonObject.put("fail_reason", failReason)
            // If there is no local user, the Kotlin string template writes the text "null" before
            // the message id.
            jsonObject.put("unique_id", "${LocalStoreSettings.localUser.get()?.userId()}${messageGetId}")  //用户ID拼接消息ID
            jsonObject.put("matched_message", matchedMessage)
            SensorsAnalytics.track("SendMessage", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * A null recommend yields an empty object. A JSONException from copying an entry propagates to
     * the caller's try block.
     */
    private fun getAlohaProperties(recommend: BaseRecommendContext?): JSONObject {
        Log.d("getAlohaProperties",recommend.toString())
        val jsonObject = JSONObject()
        recommend?.context?.forEach {
            jsonObject.put(it.key, it.value)
        }
        return jsonObject
    }
}
