/*
 * Carries version 1 settings as eight public strings that callers assign directly; nothing here
 * defaults, checks or copies them, so any may be null.
 */
package com.intuit.analytics;

/**
 * Version 1 configuration: plain public fields, converted to IAConfigurationV2 by ConfigurationV2.
 */
public class IAConfiguration {

    public String intuitIntegrationTopic;
    public String intuitIntegrationHostname;
    public String appId;
    public String appName;
    public String appVersion;
    public String offeringId;
    public String deviceId;
    public String uniqueId;

    @Override
    public String toString() {
        // Null fields print as the word null, because string concatenation converts them that way.
        return "IAConfiguration{intuitIntegrationTopic=" + intuitIntegrationTopic + ", intuitIntegrationHostname=" + intuitIntegrationHostname
                + ", appId=" + appId + ", appName=" + appName + ", appVersion=" + appVersion + ", offeringId=" + offeringId
                + ", deviceId=" + deviceId + ", uniqueId=" + uniqueId + "}";
    }
}
