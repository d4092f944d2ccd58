/*
 * Parses a JSON string into a display name and an array of WidgetElement objects, each built from
 * its JSON object with the same action delegate.
 */
package com.intuit.intuitappshelllib.bridge.json;

import com.intuit.appshellwidgetinterface.widget.WidgetElement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shell elements a widget asks to display: {displayName, elements[{id, displayName, type,
 * enabled}]}.
 */
public class UIEventJson {
    public String displayName;
    public WidgetElement[] elements;

    public UIEventJson(String json, WidgetElement.WidgetElementActionDelegate actionDelegate) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        // A missing displayName is tolerated, but a missing or non-array "elements" on the next
        // line throws a JSONException out of the constructor.
        displayName = jsonObject.optString("displayName");
        JSONArray jsonElements = jsonObject.getJSONArray("elements");
        elements = new WidgetElement[jsonElements.length()];
        for (int i = 0; i < jsonElements.length(); i++) {
            elements[i] = new WidgetElement(jsonElements.getJSONObject(i), actionDelegate);
        }
    }
}
