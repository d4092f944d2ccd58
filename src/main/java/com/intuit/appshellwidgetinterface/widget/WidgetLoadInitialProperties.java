package com.intuit.appshellwidgetinterface.widget;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties a widget is loaded with.
 */
public class WidgetLoadInitialProperties extends HashMap<String, Object> {

    public WidgetLoadInitialProperties() {
        super();
    }

    public WidgetLoadInitialProperties(Map<String, ?> properties) {
        // Copies the entries, so later changes to the given map do not show here.
        super(properties);
    }

    /**
     * The properties as a JSON object.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
