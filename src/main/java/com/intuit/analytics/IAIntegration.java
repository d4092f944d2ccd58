/*
 * Base class that stores an Android Context and a version 2 configuration for subclasses, which
 * implement tracking, flushing and configuration overrides. A version 1 configuration is converted
 * first, so both constructors end with the same V2 state.
 */
package com.intuit.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Base of the integrations events are tracked with.
 */
public abstract class IAIntegration {

    protected Context androidContext;

    protected IAConfigurationV2 configuration;

    public IAIntegration(Context androidContext, IAConfiguration configuration) throws IAException {
        // Any IAException thrown by the conversion leaves the object unbuilt.
        this(androidContext, ConfigurationV2.getInstance().convertToV2(configuration));
    }

    public IAIntegration(Context androidContext, IAConfigurationV2 configuration) throws IAException {
        this.androidContext = androidContext;
        this.configuration = configuration;
    }

    public abstract void trackEvent(String name, Map<String, Object> properties);

    public abstract void flush();

    public abstract void overrideConfiguration(IAConfiguration configuration) throws IAException;

    public abstract void overrideConfiguration(IAConfigurationV2 configuration) throws IAException;
}
