/*
 * Turns a notification JSON object into a model chosen by its "type" string, handing the element
 * back to Gson's context as the class found in typeMap. NotifyTypeAdapter decodes the same six
 * type strings as a field value, so both must be updated together when a notification type is
 * added.
 */
package com.brimetia.live.liveshow.framework.gson

import com.brimetia.live.liveshow.data.notify.model.AnnounceNotifyModel
import com.brimetia.live.liveshow.data.notify.model.DynamicNotifyModel
import com.brimetia.live.liveshow.data.notify.model.NotifyType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class NotifyJsonDeserializer : JsonDeserializer<Any> {
    companion object {
        val typeMap: HashMap<String, Class<*>> = hashMapOf<String, Class<*>>().apply {
            // Like, tag, comment and both reply kinds share DynamicNotifyModel, while Announce
            // alone gets AnnounceNotifyModel; for example a PostTag notification is built as
            // DynamicNotifyModel.
            put(NotifyType.PostLike.type, DynamicNotifyModel::class.java)
            put(NotifyType.Announce.type, AnnounceNotifyModel::class.java)
            put(NotifyType.PostTag.type, DynamicNotifyModel::class.java)
            put(NotifyType.PostComment.type, DynamicNotifyModel::class.java)
            put(NotifyType.PostCommentReplyOnMyPost.type, DynamicNotifyModel::class.java)
            put(NotifyType.PostCommentReplyOnOthersPost.type, DynamicNotifyModel::class.java)
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Any? {
        if (json != null && json.isJsonObject) {
            val notify = json.asJsonObject
            // The object must hold a string "type" field, since asString is called on it without a
            // check.
            val jsonElement = notify["type"]
            val type = jsonElement.asString
            val clazz = NotifyJsonDeserializer.typeMap.get(type)
            clazz?.let {
                return context?.deserialize<Any>(json, clazz)
            }
        }
        // Reached when the input is not an object, the type is unlisted, or no context was
        // supplied.
        return null
    }
}
