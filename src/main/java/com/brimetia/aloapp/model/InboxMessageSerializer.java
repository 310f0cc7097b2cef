/*
 * Lets Gson read polymorphic InboxMessageDTO values. deserialize reads the object's "type" string,
 * finds the subclass registered for it, and delegates to the context to deserialize as that
 * subclass. serialize writes any DTO with a separate plain Gson. The type-to-class map is static,
 * so registrations made through any instance are seen by all instances.
 */
package com.brimetia.aloapp.model;

import com.brimetia.aloapp.model.dto.InboxMessageDTO;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class InboxMessageSerializer implements JsonDeserializer<InboxMessageDTO>,
        JsonSerializer<InboxMessageDTO> {

    /**
     * Registering the same type string twice keeps the class registered last.
     */
    private static Map<String, Class<? extends InboxMessageDTO>> messageMap = new HashMap<>();
    private final Gson gson = new Gson();

    /**
     * A type has to be registered before messages of that type are read; unregistered types
     * deserialize to null.
     */
    public void registerContentType(String type, Class<? extends InboxMessageDTO> clazz) {
        messageMap.put(type, clazz);
    }

    @Override
    public InboxMessageDTO deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) {

        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // A JSON object with no "type" member makes get return null, and getAsString is then
            // called on that null.
            String type = jsonObject.get("type").getAsString();
            Class<? extends InboxMessageDTO> clazz = messageMap.get(type);
            if (clazz != null) {
                Object o = context.deserialize(json, clazz);
                return (InboxMessageDTO) o;
            }
        }
        // Non-object input, such as an array, a primitive or a JSON null, and unregistered types
        // both give null.
        return null;
    }

    @Override
    public JsonElement serialize(InboxMessageDTO src, Type typeOfSrc,
            JsonSerializationContext context) {
        // Uses its own Gson rather than the context, so this serializer is not re-entered.
        // toJsonTree(Object) takes the runtime class, so subclass fields are written too.
        return gson.toJsonTree(src);
    }

}
