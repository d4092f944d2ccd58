package com.intuit.intuitappshelllib.WebApp;

import com.intuit.intuitappshelllib.hydration.HydrationConfig;

/**
 * One "webSessions" extension entry that loads a web app.
 */
public class WebAppWebSessionExtension {
    /**
     * Public fields that are not checked here; either may be null.
     */
    public WebAppConfig webAppConfig;
    public HydrationConfig hydrationConfig;
}
