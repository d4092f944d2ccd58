/*
 * Holds the gateway installation settings as plain mutable fields: an environment, a logging flag,
 * an optional override URL and three identifier strings. Each field has one getter and one setter,
 * and nothing is checked or defaulted beyond Java's own defaults, which are null for the
 * references and false for the flag.
 */
package com.intuit.mobile.png.sdk.cbo;

/**
 * App installation settings for the gateway; kept in the default SharedPreferences as JSON.
 */
public class PushInstallation {

    private PushEnvironment environment;
    /**
     * This class only stores the flag; nothing here acts on it.
     */
    private boolean enableLogging;
    /**
     * Null when unset; this class does not check its format.
     */
    private String overrideURL;
    private String intuitApiKey;
    private String intuitAppId;
    private String intuitOfferingId;

    public PushEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(PushEnvironment environment) {
        this.environment = environment;
    }

    public boolean isEnableLogging() {
        return enableLogging;
    }

    public void setEnableLogging(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    public String getOverrideURL() {
        return overrideURL;
    }

    public void setOverrideURL(String overrideURL) {
        this.overrideURL = overrideURL;
    }

    public String getIntuitApiKey() {
        return intuitApiKey;
    }

    public void setIntuitApiKey(String intuitApiKey) {
        this.intuitApiKey = intuitApiKey;
    }

    public String getIntuitAppId() {
        return intuitAppId;
    }

    public void setIntuitAppId(String intuitAppId) {
        this.intuitAppId = intuitAppId;
    }

    public String getIntuitOfferingId() {
        return intuitOfferingId;
    }

    public void setIntuitOfferingId(String intuitOfferingId) {
        this.intuitOfferingId = intuitOfferingId;
    }
}
