package com.intuit.intuitappshelllib;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shell context: what the web shell is told through its URL query parameters (the locale).
 */
public class AppShellContext {
    private final Locale mLocale;

    public AppShellContext(Locale locale) {
        mLocale = locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public Map<String, String> getContextURLParameters() {
        Map<String, String> parameters = new HashMap<>();
        // A null locale adds nothing, so the map is empty rather than holding "null".
        if (mLocale != null) {
            // Locale.toString gives the underscore form, such as en_US, not a tag like en-US.
            parameters.put("locale", mLocale.toString());
        }
        return parameters;
    }
}
