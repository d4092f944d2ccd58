/*
 * Holds asset alias strings: a fixed shell alias with no setter, an app alias the caller sets, and
 * a map of widget aliases.
 */
package com.intuit.intuitappshelllib;

import java.util.HashMap;
import java.util.Map;

public class AssetManager {
    private String shellAssetAlias = "Intuit.app.shell.mobile.android";
    private String appAssetAlias;
    private Map<String, String> widgetAssetAliasMap = new HashMap<String, String>();

    public String getAppAssetAlias() {
        return appAssetAlias;
    }

    public void setAppAssetAlias(String appAssetAlias) {
        this.appAssetAlias = appAssetAlias;
    }

    public String getShellAssetAlias() {
        return shellAssetAlias;
    }

    /**
     * Returns the stored map itself, so caller edits change it.
     */
    public Map<String, String> getWidgetAssetAliasMap() {
        return widgetAssetAliasMap;
    }

    /**
     * Replaces the map reference, and null makes getWidgetAssetAliasMap return null.
     */
    public void setWidgetAssetAliasMap(final Map<String, String> widgetAssetAliasMap) {
        this.widgetAssetAliasMap = widgetAssetAliasMap;
    }
}
