package com.intuit.utilities.components.reliabletransmission;

import com.google.gson.Gson;

/**
 * This is a custom type converter used by room.
 * This helps room serialize / deserialize objects
 *
 */
class ItemTypeConverter {

    private Gson gson = new Gson();

    public String toString(Object object) {
        // Serializing as Object.class uses the runtime type of the value.
        return gson.toJson(object, Object.class);
    }

    public Object toObject(String json) {
        // Gson returns maps, lists, strings, doubles or booleans here, and null for null input.
        return gson.fromJson(json, Object.class);
    }
}
