package com.intuit.intuitappshelllib.plugin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Java Model Class for Plugin Configuration JSON
public class PluginConfig {

    public String id; // Plugin Id

    /**
     * Final and pre-initialized, so callers can add to it directly without checking for null.
     */
    public final Map<String, List<JsonObject>> extensions = new HashMap<>();

    /**
     * Key is the widget id; a repeated id overwrites the earlier widget's JSON.
     */
    public final Map<String, JsonObject> widgets = new HashMap<>(); // WidgetId to JsonObject

    /**
     * Has no setter here, so it stays null unless a deserializer fills it.
     */
    private ExtendedProperties extendedProperties;

    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

}
