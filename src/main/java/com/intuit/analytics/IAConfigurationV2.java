/*
 * Holds version 2 settings as private fields behind getters and setters: app and device identity,
 * a debug flag, extra properties, send timing and a map of integration entries. Getters hand back
 * the stored objects themselves, so changes made through a returned map or DispatchConfiguration
 * reach this instance.
 */
package com.intuit.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Version 2 configuration; the integrations map holds the "trinity" IAIntuitIntegrationConfigV2.
 */
public class IAConfigurationV2 {

    private boolean debug;
    private String appId;
    private String offeringId;
    private String appName;
    private String appVersion;
    private String deviceId;
    private String uniqueId;
    /**
     * Starts null, unlike the integration map, so callers reading it must handle null.
     */
    private Map<String, Object> additionalProperties;
    /**
     * A fresh DispatchConfiguration per instance, so a new configuration reports interval 30 and
     * 1000 events until it is replaced.
     */
    private DispatchConfiguration dispatchConfiguration = new DispatchConfiguration();
    /**
     * Starts as an empty HashMap; values are typed Object, so nothing here fixes what an entry
     * holds.
     */
    private Map<String, Object> intergration = new HashMap<>();

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOfferingId() {
        return offeringId;
    }

    public void setOfferingId(String offeringId) {
        this.offeringId = offeringId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public DispatchConfiguration getDispatchConfiguration() {
        return dispatchConfiguration;
    }

    /**
     * Accepts null; toString copes with that, but getDispatchConfiguration then returns null.
     */
    public void setDispatchConfiguration(DispatchConfiguration dispatchConfiguration) {
        this.dispatchConfiguration = dispatchConfiguration;
    }

    public Map<String, Object> getIntergration() {
        return intergration;
    }

    public void setIntergration(Map<String, Object> intergration) {
        this.intergration = intergration;
    }

    @Override
    public String toString() {
        // Omits additionalProperties and maxEvents; the dispatch part prints only the interval, or
        // null when no DispatchConfiguration is set.
        return "IAConfigurationV2{debug=" + debug + ", appId=" + appId + ", offeringId=" + offeringId + ", appName=" + appName
                + ", appVersion=" + appVersion + ", deviceId=" + deviceId + ", uniqueId=" + uniqueId
                + ", dispatchInterval=" + (dispatchConfiguration == null ? null : dispatchConfiguration.getDispatchInterval())
                + ", intergration=" + intergration + "}";
    }
}
