/*
 * Returns a fresh GsonBuilder that passes JsonObject values through unchanged when reading and
 * when writing. The builder also disables HTML escaping and includes only fields marked with
 * @Expose. Callers can add more settings before calling create.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonObjectAdapter
{
    public static GsonBuilder GsonBuilder()
    {
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(JsonObject.class, new
                JsonDeserializer<JsonObject>()
                {
                    @Override
                    public JsonObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
                            JsonParseException
                    {
                        // The cast means a JsonObject field given a JSON array or primitive fails
                        // with ClassCastException rather than being converted.
                        return (JsonObject) json;
                    }
                });
        gb.registerTypeAdapter(JsonObject.class, new
                JsonSerializer<JsonObject>()
                {
                    @Override
                    public JsonElement serialize(JsonObject json, Type typeOfSrc, JsonSerializationContext context)
                    {
                        return json;
                    }
                });
        // Without this, characters such as < and > would be written as unicode escapes.
        gb.disableHtmlEscaping();
        // Fields without @Expose are skipped both when reading and when writing.
        gb.excludeFieldsWithoutExposeAnnotation();
        return gb;
    }
}
