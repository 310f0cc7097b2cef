/*
 * Builds a profile action from a JSON object whose "type" string names it, asking Gson's context
 * to deserialize the element as the matching action class. Unknown types, non-object input or a
 * missing context give null.
 */
package com.brimetia.live.liveshow.framework.gson

import com.brimetia.live.liveshow.ui.liveshow.action.AlohaAction
import com.brimetia.live.liveshow.ui.liveshow.action.PayAlohaAction
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ProfileActionJsonDeserializer : JsonDeserializer<Any> {

    companion object {
        /**
         * Keys are fixed literals here, not values taken from a type enum, so the JSON must say
         * exactly "Aloha" or "PayAloha".
         */
        val typeMap = hashMapOf<String, Class<*>>().apply {
            this["Aloha"] = AlohaAction::class.java
            this["PayAloha"] = PayAlohaAction::class.java
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Any? {

        if (json != null && json.isJsonObject) {
            val session = json.asJsonObject
            val jsonElement = session["type"]
            val type = jsonElement.asString
            // Requires a string "type" field on the object.
            val clazz = typeMap[type]
            clazz?.let {
                return context?.deserialize<Any>(json, clazz)
            }
        }
        return null
    }


}
