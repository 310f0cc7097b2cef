/*
 * Picks a push payload class from the "type" string of a push JSON object and has Gson's context
 * deserialize the whole element as that class. Several push types share one class, so a caller
 * that needs the exact kind must read the type field kept on the payload, not the class. Input
 * that is not an object, an unlisted type, or a null context yield null; the object must have a
 * string "type" field.
 */
package com.brimetia.live.liveshow.framework.gson

import com.brimetia.live.liveshow.data.push.PushType
import com.brimetia.live.liveshow.data.push.model.AlohaPush
import com.brimetia.live.liveshow.data.push.model.AlohaTimePush
import com.brimetia.live.liveshow.data.push.model.AnnouncePush
import com.brimetia.live.liveshow.data.push.model.FreeTextPush
import com.brimetia.live.liveshow.data.push.model.GreetMessagePush
import com.brimetia.live.liveshow.data.push.model.InboxMessageNewPush
import com.brimetia.live.liveshow.data.push.model.InstagramSyncPush
import com.brimetia.live.liveshow.data.push.model.LiveShowPush
import com.brimetia.live.liveshow.data.push.model.MessageCancelPush
import com.brimetia.live.liveshow.data.push.model.MessageReadPush
import com.brimetia.live.liveshow.data.push.model.NewHashtagPush
import com.brimetia.live.liveshow.data.push.model.NewMatchPush
import com.brimetia.live.liveshow.data.push.model.PostCommentPush
import com.brimetia.live.liveshow.data.push.model.PostLikePush
import com.brimetia.live.liveshow.data.push.model.RoyalAlohaTimePush
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class PushJsonDeserializer : JsonDeserializer<Any> {
    companion object {
        val typeMap: HashMap<String, Class<*>> = hashMapOf<String, Class<*>>().apply {
            // New messages, snap photos, snap text, notices and screen capture alerts all decode
            // as InboxMessageNewPush.
            put(PushType.InboxMessageNew.type, InboxMessageNewPush::class.java)
            put(PushType.MessageNewSnapPhoto.type, InboxMessageNewPush::class.java)
            put(PushType.MessageNewSnapText.type, InboxMessageNewPush::class.java)
            put(PushType.MessageNotice.type, InboxMessageNewPush::class.java)
            put(PushType.MessageScreenCapture.type, InboxMessageNewPush::class.java)

            put(PushType.GreetMessage.type, GreetMessagePush::class.java)

            put(PushType.NewMatch.type, NewMatchPush::class.java)
            put(PushType.Aloha.type, AlohaPush::class.java)
            put(PushType.AlohaTime.type, AlohaTimePush::class.java)
            put(PushType.Announce.type, AnnouncePush::class.java)
            put(PushType.InstagramSyncDone.type, InstagramSyncPush::class.java)
            put(PushType.LiveShowStart.type, LiveShowPush::class.java)
            // Cancel and destroy pushes share MessageCancelPush.
            put(PushType.MessageCancel.type, MessageCancelPush::class.java)
            put(PushType.MessageDestory.type, MessageCancelPush::class.java)
            put(PushType.MessageRead.type, MessageReadPush::class.java)
            put(PushType.RoyalAlohaTime.type, RoyalAlohaTimePush::class.java)
            put(PushType.NewHashtag.type, NewHashtagPush::class.java)
            // Tag, comment and both reply pushes share PostCommentPush, unlike
            // NotifyJsonDeserializer where the same post events use DynamicNotifyModel; a PostLike
            // push gets its own PostLikePush.
            put(PushType.PostTag.type, PostCommentPush::class.java)
            put(PushType.PostComment.type, PostCommentPush::class.java)
            put(PushType.PostCommentReplyOnMyPost.type, PostCommentPush::class.java)
            put(PushType.PostCommentReplyOnOthersPost.type, PostCommentPush::class.java)
            put(PushType.PostLike.type, PostLikePush::class.java)
            put(PushType.Free.type, FreeTextPush::class.java)
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Any? {
        if (json != null && json.isJsonObject) {
            val session = json.asJsonObject
            val jsonElement = session["type"]
            // Called without a check, so a missing or non-string "type" field is not handled here.
            val type = jsonElement.asString
            val clazz = typeMap.get(type)
            clazz?.let {
                // Deserializing under the concrete class returned from typeMap lets Gson build
                // that class, rather than the declared typeOfT.
                return context?.deserialize<Any>(json, clazz)
            }
        }
        // An unlisted type such as a new server push kind ends here as null, so callers must
        // handle a null payload.
        return null
    }
}
