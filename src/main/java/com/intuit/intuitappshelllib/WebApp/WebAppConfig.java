/*
 * Holds a web app's name, URL, parallel-mode flag and plugin overrides in public fields; the
 * getters return whatever was last assigned, with no defaults.
 */
package com.intuit.intuitappshelllib.WebApp;

import java.util.Map;

/**
 * A web app a web session loads (from the "webSessions" extension).
 */
public class WebAppConfig implements IWebConfig {
    public String webAppName;
    public String webAppUrl;
    public boolean allowParallelMode;
    public Map<String, String> pluginOverrides;

    public String getWebAppUrl() {
        return webAppUrl;
    }

    public String getWebAppName() {
        return webAppName;
    }

    @Override
    public boolean isAllowParallelMode() {
        return allowParallelMode;
    }

    @Override
    public Map<String, String> getPluginOverrides() {
        return pluginOverrides;
    }

    @Override
    public String toString() {
        // Omits the parallel-mode flag and the plugin overrides.
        return "WebAppConfig{webAppName=" + webAppName + ", webAppUrl=" + webAppUrl + "}";
    }
}
