/*
 * Holds the top-level logging configuration mapped from JSON: app and device identity, the
 * oilVersion string, levels, named provider configs and extra properties. A new instance has
 * logging enabled and an empty additional-props map, but providers and levels stay null until set.
 * Provider changes go through setProviders, addProvider and removeProvider, which report bad input
 * with ILException.
 */
package com.intuit.logging.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.intuit.logging.exception.ILException;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents an object that describes a collection of providers,
 * level-mapping for logging levels, and more.
 *
 */

public class ILConfig {

    @JsonProperty("oilVersion")
    private String oilVersion;

    @JsonProperty("component")
    private String component;

    @JsonProperty("appId")
    private String appId;

    @JsonProperty("apiKey")
    private String apiKey;

    @JsonProperty("deviceId")
    private String deviceId;

    private Levels levels;

    /**
     * Keyed by provider name, and null until setProviders or the first addProvider call.
     */
    private Map<String, ILProviderConfig> providers;

    @JsonProperty("addProps")
    private Map<String,Object> additionalProps;

    /**
     * Read from the JSON key enableLogging, and true from the constructor when nothing sets it.
     */
    @JsonProperty("enableLogging")
    private boolean isLoggingEnabled;

    // Constructor

    public ILConfig(){
        isLoggingEnabled = true;
        additionalProps = new HashMap<>();
    }

    // Getter/Setter Methods

    public Levels getLevels() {
        return levels;
    }

    public void setLevels(Levels levels) throws ILException {
        if(levels == null){
            throw new ILException("Levels cannot be null");
        } else{
            this.levels = levels;
        }
    }

    public Map<String, ILProviderConfig> getProviders() {
        return providers;
    }

    public void setProviders(Map<String, ILProviderConfig> providers) throws ILException{
        if(providers == null){
            throw new ILException("Providers cannot be null.");
        }
        else{
            this.providers = providers;
        }
    }

    /**
     * Creates the map on first use, and an existing entry with the same name is replaced without
     * warning.
     */
    public void addProvider(String name, ILProviderConfig provider) throws ILException{
        if(name == null){
            throw new ILException("Name cannot be null");
        } else if(provider == null){
            throw new ILException("Provider cannot be null.");
        } else{
            if(this.providers == null){
                this.providers = new HashMap<>();
            }

            this.providers.put(name, provider);
        }
    }

    /**
     * Fails if no map exists yet or the name maps to null, so removing an unknown name throws
     * instead of doing nothing.
     */
    public void removeProvider(String name) throws ILException{
        if(this.providers == null){
            throw new ILException("No providers in configuration");
        }
        else if (this.providers.get(name) == null){
            throw new ILException("Provider cannot be found in set of providers");
        }
        else{
            this.providers.remove(name);
        }
    }

    public Map<String,Object> getAdditionalProps(){
        return additionalProps;
    }

    /**
     * There is no null check here, unlike the provider and level setters, so this can leave the
     * map null.
     */
    public void setAdditionalProps(Map<String,Object> additionalProps){
        this.additionalProps = additionalProps;

    }

    public boolean isLoggingEnabled(){
        return isLoggingEnabled;
    }

    public void setLoggingEnabled(boolean flag){
        this.isLoggingEnabled = flag;
    }

    public String getAppId(){
        return appId;
    }

    public void setAppId(String appId){
        this.appId = appId;
    }
    public String getApiKey(){
        return apiKey;
    }

    public void setApiKey(String apiKey){
        this.apiKey = apiKey;
    }

    public String getComponent(){
        return component;
    }

    public void setComponent(String component){
        this.component = component;
    }

    public String getDeviceId(){
        return deviceId;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public String getOilVersion(){
        return oilVersion;
    }

    public void setOilVersion(String oilVersion){
        this.oilVersion = oilVersion;
    }

}
