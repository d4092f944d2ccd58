/*
 * Room type converters: Gson turns string maps into JSON text and back, and booleans are stored as
 * integers 1 and 0.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

class NetworkRequestTypeConverter {
    private Gson gson = new Gson();
    /**
     * The TypeToken keeps the Map<String, String> generic type, which erasure would otherwise
     * lose, so Gson parses values as strings.
     */
    private Type stringStringMap = new TypeToken<Map<String, String>>() {
    }.getType();

    @TypeConverter
    public String toString(Map<String, String> headerMap) {
        return gson.toJson(headerMap, stringStringMap);
    }

    @TypeConverter
    public Map<String, String> toMap(String headerMapString) {
        return gson.fromJson(headerMapString, stringStringMap);
    }

    @TypeConverter
    public boolean toBoolean(int value) {
        // Any nonzero value counts as true, not only 1.
        return value!=0;
    }

    @TypeConverter
    public int toInt(boolean inProgress) {
        return inProgress==true?1:0;
    }
}
