/*
 * Converts MatchFilterType to and from a bare JSON string holding its type value, so the filter
 * kind travels as a string rather than an object.
 */
package com.brimetia.live.liveshow.framework.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import quavarix.android.framework.data.user.model.MatchFilterModel
import quavarix.android.framework.logger.logLazy

class MatchFilterTypeAdapter : JsonDeserializer<MatchFilterModel.MatchFilterType>,
        JsonSerializer<MatchFilterModel.MatchFilterType> {
    override fun serialize(src: MatchFilterModel.MatchFilterType?, typeOfSrc: java.lang.reflect.Type?, context: JsonSerializationContext?): JsonElement {
        // A null filter type is written as an empty string rather than JSON null.
        return JsonPrimitive(src?.type ?: "")
    }

    override fun deserialize(json: JsonElement?, typeOfT: java.lang.reflect.Type?, context: JsonDeserializationContext?): MatchFilterModel.MatchFilterType? {
        logLazy { "MatchFilterTypeAdapter json:" + json }
        // Only the Checkbox and Range type strings are recognised; a null element or any other
        // string, including the empty string written for null above, gives null.
        return when (json?.asString) {
            MatchFilterModel.MatchFilterType.Checkbox.type -> MatchFilterModel.MatchFilterType.Checkbox
            MatchFilterModel.MatchFilterType.Range.type -> MatchFilterModel.MatchFilterType.Range
            else -> null
        }
    }
}
