/*
 * Holds one web shell a session loads, with public fields filled from extension data, and exposes
 * it through IWebConfig so session code can treat web shells and web apps alike.
 */
package com.intuit.intuitappshelllib.hydration;

import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.webshell.WebShellType;

import java.util.Map;

/**
 * A web shell a web session loads (from the "webSessions" extension).
 */
public class WebShellConfig implements IWebConfig {
    public WebShellType webShellType;
    public String webShellUrl;
    public boolean allowParallelMode;
    public Map<String, String> pluginOverrides;

    public WebShellType getWebShellType() {
        return webShellType;
    }

    public String getWebShellUrl() {
        return webShellUrl;
    }

    /**
     * Lets callers replace the URL after the config is built.
     */
    public void setWebShellUrl(String webShellUrl) {
        this.webShellUrl = webShellUrl;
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
        // Leaves out parallel mode and plugin overrides.
        return "WebShellConfig{webShellType=" + webShellType + ", webShellUrl=" + webShellUrl + "}";
    }
}
