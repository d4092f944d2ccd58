package com.intuit.intuitappshelllib;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ExtensionManager is responsible for managing extensions.
 */
public class ExtensionManager {

    private static final String TAG = "ExtensionManager";

    private static final String WIDGET_EXTENSION_NAME_CONST = "widget";

    /**
     * Keyed by extension name. Lists only grow: every load call appends to them and nothing here
     * ever removes an entry.
     */
    final Map<String, List<JsonObject>> extensionMap = new HashMap<>();
    /**
     * Widget id to version to descriptor. The inner LinkedHashMap keeps insertion order, which
     * getWidgetDescriptor relies on to treat the last inserted version as the latest.
     */
    final Map<String, LinkedHashMap<String, IWidgetDescriptor>> widgetMap = new HashMap<>();

    /**
     * Loads extensions into this class.
     *
     * @param extensions the extensions that should be loaded
     */
    public void loadExtensions(Map<String, List<JsonObject>> extensions, Map<String, List<JsonObject>> mergeMap) {
        // Each list goes both into this manager's lasting map and into the caller's mergeMap, so
        // the caller can gather just the extensions of its own registration pass.
        for (String name : extensions.keySet()) {
            this.mergeAPairIntoMap(name, extensions.get(name), this.extensionMap);
            this.mergeAPairIntoMap(name, extensions.get(name), mergeMap);
        }
    }

    /**
     * Loads widgets into this class.
     *
     * @param widgets the widgets that should be loaded
     */
    public void loadWidgets(Map<String, JsonObject> widgets, Map<String, List<JsonObject>> mergeMap) {
        // Raw descriptor JSON of every accepted widget, later registered under the "widget"
        // extension name.
        List<JsonObject> widgetDescriptorList = new ArrayList<>();

        for (String id : widgets.keySet()) {
            JsonObject packageObject = widgets.get(id);

            // Each key of a package object is a version string. Its value must be an object
            // holding a "descriptor" member.
            for (String version : packageObject.keySet()) {
                JsonElement element = packageObject.get(version).getAsJsonObject().get("descriptor");
                // A descriptor that is not a JSON object is skipped. It lands in neither widgetMap
                // nor the "widget" extension list.
                if (!element.isJsonPrimitive() && element.isJsonObject()) {
                    Gson gson = new Gson();

                    // Check if this is a legacy widget or a web widget
                    WebWidgetDescriptor webWidgetDescriptor = gson.fromJson(element, WebWidgetDescriptor.class);
                    // A descriptor counts as a web widget only when
                    // platformConfiguration.supportedWebApp is a non-empty string. Anything else
                    // is parsed again as a WidgetDescriptor.
                    if (webWidgetDescriptor != null
                            && webWidgetDescriptor.platformConfiguration != null
                            && webWidgetDescriptor.platformConfiguration.supportedWebApp != null
                            && webWidgetDescriptor.platformConfiguration.supportedWebApp.length() > 0) {
                        // The id and version always come from the map keys, overriding any values
                        // parsed from the descriptor JSON.
                        webWidgetDescriptor.id = id;
                        webWidgetDescriptor.version = version;

                        // Loading an id and version pair that already exists replaces the
                        // descriptor but keeps its original place in the order, because
                        // LinkedHashMap.put on an existing key does not move it.
                        if (webWidgetDescriptor.id != null && this.widgetMap.containsKey(webWidgetDescriptor.id)) {
                            this.widgetMap.get(webWidgetDescriptor.id).put(webWidgetDescriptor.version,
                                webWidgetDescriptor);
                        } else {
                            LinkedHashMap<String, IWidgetDescriptor> widgetMap = new LinkedHashMap<>();
                            widgetMap.put(version, webWidgetDescriptor);
                            this.widgetMap.put(webWidgetDescriptor.id, widgetMap);
                        }
                        widgetDescriptorList.add(element.getAsJsonObject());

                    } else {
                        WidgetDescriptor widgetDescriptor = gson.fromJson(element, WidgetDescriptor.class);
                        if (widgetDescriptor != null) {
                            widgetDescriptor.id = id;
                            widgetDescriptor.version = version;

                            if (widgetDescriptor.id != null && this.widgetMap.containsKey(widgetDescriptor.id)) {
                                this.widgetMap.get(widgetDescriptor.id).put(widgetDescriptor.version,
                                    widgetDescriptor);
                            } else {
                                LinkedHashMap<String, IWidgetDescriptor> widgetMap = new LinkedHashMap<>();
                                widgetMap.put(version, widgetDescriptor);
                                this.widgetMap.put(widgetDescriptor.id, widgetMap);
                            }
                            widgetDescriptorList.add(element.getAsJsonObject());
                        }
                    }
                }
            }
        }

        // Always register widgets as extensions
        this.mergeAPairIntoMap(WIDGET_EXTENSION_NAME_CONST, widgetDescriptorList, this.extensionMap);
        // This runs even when no widget was accepted, so a "widget" key with an empty list is
        // always created.
        this.mergeAPairIntoMap(WIDGET_EXTENSION_NAME_CONST, widgetDescriptorList, mergeMap);
    }

    /**
     * Returns the widget id of the first "routes" entry whose path equals the given path and that
     * has a "widget" object. Returns null for an empty path or when nothing matches.
     */
    public String resolvePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            List<JsonObject> routes = this.extensionMap.get("routes");
            if (routes == null) {
                return null;
            }
            for (JsonObject route : routes) {
                if (path.equals(route.get("path").getAsString())) {
                    if (route.has("widget")) {
                        JsonObject widgetExtension = route.getAsJsonObject("widget");
                        return widgetExtension.get("id").getAsString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Grabs a widget descriptor based on a formatted string `com.intuit.widget-titles@1.0.29`
     * or just the id `com.intuit.widget-titles`
     * @param idVersionString
     * @return {@link IWidgetDescriptor}
     */
    public IWidgetDescriptor getWidgetDescriptor(String idVersionString) {
        // A null or empty string yields null.
        if (idVersionString != null && !idVersionString.isEmpty()) {

            // Check if we have an id
            String[] idVersionSplitArray = idVersionString.split("@");
            Map<String, IWidgetDescriptor> widgetDescriptorMap = this.widgetMap.get(idVersionSplitArray[0]);

            // Check if we have a widget descriptor map
            if (widgetDescriptorMap != null) {

                // Check if we have a specific version
                if (idVersionSplitArray.length == 2) {
                    // Exact lookup only. An unknown version returns null and never falls back to
                    // the latest one.
                    return widgetDescriptorMap.get(idVersionSplitArray[1]);
                } else { // Return latest version in the map (linked hash map stays in the inserted order)
                    Map.Entry<String, IWidgetDescriptor> widgetDescriptorEntry = null;
                    // "Latest" means last inserted, not the highest version string. Loading 1.0.2
                    // and then 1.0.1 makes this return 1.0.1.
                    for(Map.Entry<String, IWidgetDescriptor> descriptor : widgetDescriptorMap.entrySet()) {
                        widgetDescriptorEntry = descriptor;
                    }
                    if (widgetDescriptorEntry != null) {
                        return widgetDescriptorEntry.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Merges the extension name with the given extension, into the map properly.
     *
     * @param name            name of the extension that should be merged into the extensionHashMap.
     * @param extension       extension that should be merged into the extensionHashMap.
     */
    private void mergeAPairIntoMap(String name, List<JsonObject> extension, Map<String, List<JsonObject>> extensionMap) {
        // The list is created on first use of a name. Later calls append to it, and duplicates are
        // kept.
        List<JsonObject> extensionList = extensionMap.get(name);
        // Indicates this is the first time this extension has been added to the map.
        if (extensionList == null) {
            extensionList = new ArrayList<>();
            extensionMap.put(name, extensionList);
        }
        // It is possible for multiple extensions to share the same name, depending on how the plugin
        // was configured. Therefore, we must merge them in map, given their name.
        extensionList.addAll(extension);
    }
}
