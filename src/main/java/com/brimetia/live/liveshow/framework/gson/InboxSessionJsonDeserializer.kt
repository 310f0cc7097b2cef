/*
 * Turns an inbox session JSON object into a model by reading its "type" string, finding a class in
 * typeMap and having Gson's context deserialize the same element as that class. Input that is not
 * an object, an unlisted type, or a null context all yield null.
 */
package com.brimetia.live.liveshow.framework.gson

import com.brimetia.live.liveshow.data.inbox.model.InboxSessionModel
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class InboxSessionJsonDeserializer : JsonDeserializer<Any> {
    companion object {
        /**
         * Each listed session type maps to InboxSessionModel, so the map acts as the set of
         * accepted type strings; any type missing here deserializes to null.
         */
        val typeMap: HashMap<String, Class<*>> = hashMapOf<String, Class<*>>().apply {
            put(InboxSessionType.InboxSession.type, InboxSessionModel::class.java)
            put(InboxSessionType.UrlSession.type, InboxSessionModel::class.java)
            put(InboxSessionType.UnmatchSession.type, InboxSessionModel::class.java)
            put(InboxSessionType.UnmatchPlaceholderSession.type, InboxSessionModel::class.java)
            put(InboxSessionType.GreetPlaceholderSession.type, InboxSessionModel::class.java)
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Any? {
        if (json != null && json.isJsonObject) {
            val session = json.asJsonObject
            val jsonElement = session["type"]
            // Expects every session object to carry a string "type" field; asString is called on
            // it directly.
            val type = jsonElement.asString
            val clazz = typeMap.get(type)
            clazz?.let {
                return context?.deserialize<Any>(json, clazz)
            }
        }
        return null
    }
}
