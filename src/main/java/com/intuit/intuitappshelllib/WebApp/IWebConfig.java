package com.intuit.intuitappshelllib.WebApp;

import java.util.Map;

/**
 * What a web session loads: a web shell or a web app.
 */
public interface IWebConfig {
    /** Whether hydration and the web load may run at the same time. */
    boolean isAllowParallelMode();

    /** Plugin id to plugin URL, loaded into the web shell in place of the configured ones. */
    Map<String, String> getPluginOverrides();
}
