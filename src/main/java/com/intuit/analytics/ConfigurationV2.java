package com.intuit.analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts version 1 configurations to version 2, checks them and looks up their integrations.
 */
public class ConfigurationV2 {

    private static final String TRINITY_INTEGRATION = "trinity";

    private static final ConfigurationV2 instance = new ConfigurationV2();

    public static ConfigurationV2 getInstance() {
        return instance;
    }

    public void validateConfiguration(IAConfigurationV2 configuration) throws IAException {
        if (configuration == null) {
            throw new IAException("Configuration cannot be null");
        }
        if (TextUtils.isEmpty(configuration.getAppId()) || TextUtils.isEmpty(configuration.getAppName())
                || TextUtils.isEmpty(configuration.getAppVersion())) {
            throw new IAException("appId, appName and appVersion are required");
        }
        if (configuration.getDispatchConfiguration() == null || configuration.getDispatchConfiguration().getDispatchInterval() <= 0) {
            throw new IAException("dispatch interval must be positive");
        }
        IAIntuitIntegrationConfigV2 trinity = (IAIntuitIntegrationConfigV2) getIntegrationAsObject(TRINITY_INTEGRATION, configuration, IAIntuitIntegrationConfigV2.class);
        if (TextUtils.isEmpty(trinity.getHost()) || TextUtils.isEmpty(trinity.getTopic())) {
            throw new IAException("integration hostname and topic are required");
        }
    }

    public IAConfigurationV2 convertToV2(IAConfiguration configuration) throws IAException {
        if (configuration == null) {
            throw new IAException("Configuration cannot be null");
        }
        IAConfigurationV2 configurationV2 = new IAConfigurationV2();
        configurationV2.setAppId(configuration.appId);
        configurationV2.setAppName(configuration.appName);
        configurationV2.setAppVersion(configuration.appVersion);
        configurationV2.setOfferingId(configuration.offeringId);
        configurationV2.setDeviceId(configuration.deviceId);
        configurationV2.setUniqueId(configuration.uniqueId);
        IAIntuitIntegrationConfigV2 trinity = new IAIntuitIntegrationConfigV2();
        trinity.setHost(configuration.intuitIntegrationHostname);
        trinity.setTopic(configuration.intuitIntegrationTopic);
        Map<String, Object> integrations = new HashMap<>();
        integrations.put(TRINITY_INTEGRATION, trinity);
        configurationV2.setIntergration(integrations);
        return configurationV2;
    }

    public Object getIntegrationAsObject(String name, IAConfiguration configuration, Class clazz) throws IAException {
        return getIntegrationAsObject(name, convertToV2(configuration), clazz);
    }

    public Object getIntegrationAsObject(String name, IAConfigurationV2 configuration, Class clazz) throws IAException {
        Object integration = configuration.getIntergration() == null ? null : configuration.getIntergration().get(name);
        if (integration == null || !clazz.isInstance(integration)) {
            throw new IAException("Integration " + name + " is missing from the configuration");
        }
        return integration;
    }
}
