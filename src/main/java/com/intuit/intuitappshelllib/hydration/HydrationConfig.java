package com.intuit.intuitappshelllib.hydration;

import com.intuit.intuitappshelllib.widget.HydrationStrategy;

/**
 * How a web session is hydrated: the strategy and, for IUS, the target URL (or its alias).
 */
public class HydrationConfig {
    /**
     * Fields are public and may be null; WebSessionConfig.match treats a null strategy as none.
     */
    public HydrationStrategy hydrationStrategy;
    public String hydrationTargetUrl;
    /**
     * Compared with a widget's alias ignoring case, and only when both sides give one.
     */
    public String hydrationTargetUrlAlias;

    public HydrationStrategy getHydrationStrategy() {
        return hydrationStrategy;
    }

    public String getHydrationTargetUrl() {
        return hydrationTargetUrl;
    }

    public String getHydrationTargetUrlAlias() {
        return hydrationTargetUrlAlias;
    }

    @Override
    public String toString() {
        return "HydrationConfig{hydrationStrategy=" + hydrationStrategy + ", hydrationTargetUrl=" + hydrationTargetUrl
                + ", hydrationTargetUrlAlias=" + hydrationTargetUrlAlias + "}";
    }
}
