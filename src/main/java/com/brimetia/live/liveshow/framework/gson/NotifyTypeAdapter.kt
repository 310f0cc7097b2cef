/*
 * Converts NotifyType to and from a bare JSON string of its type value, the same strings
 * NotifyJsonDeserializer uses to pick a model class.
 */
package com.brimetia.live.liveshow.framework.gson

import com.brimetia.live.liveshow.data.notify.model.NotifyType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class NotifyTypeAdapter : JsonDeserializer<NotifyType>, JsonSerializer<NotifyType> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): NotifyType? {
        // Matches the six notification types also listed in NotifyJsonDeserializer.typeMap; a null
        // element or an unmatched string gives null.
        return when (json?.asString) {
            NotifyType.Announce.type -> NotifyType.Announce

            NotifyType.PostComment.type -> NotifyType.PostComment

            NotifyType.PostCommentReplyOnMyPost.type -> NotifyType.PostCommentReplyOnMyPost

            NotifyType.PostCommentReplyOnOthersPost.type -> NotifyType.PostCommentReplyOnOthersPost

            NotifyType.PostLike.type -> NotifyType.PostLike

            NotifyType.PostTag.type -> NotifyType.PostTag

            else -> null
        }
    }

    override fun serialize(src: NotifyType?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // Writes an empty string for a null type, which reads back as null unless a NotifyType
        // uses an empty type string.
        return JsonPrimitive(src?.type ?: "")
    }

}
