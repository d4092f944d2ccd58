package com.intuit.logging.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intuit.logging.ILConstants;
import com.intuit.logging.exception.ILException;
import com.intuit.utilities.components.reliabletransmission.RTConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * ILProviderConfig is used by the logging library to configure individual providers.
 * This class provides getters and setters for configuring individual providers and a comstructor to setup basic providers.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unused")
public class ILProviderConfig {

    /**
     * JSON key "addProps". It starts as an empty map, but the constructors and setter can replace
     * it with null.
     */
    @JsonProperty("addProps")
    private Map<String, Object> additionalProps = new HashMap<>();

    @JsonProperty("type")
    private String providerType = "local";

    @JsonProperty("endpoint")
    private Endpoint endpoint;

    @JsonProperty("reliableTransmission")
    private RTConfiguration rtConfiguration = new RTConfiguration();

    /**
     * Has no JSON name, so it is computed by ILConfiguration rather than read from config input.
     */
    private String metricStatsUrl;

    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Defaults to "prod" when no "env" is given.
     */
    @JsonProperty("env")
    private String environment = "prod";

    /**
     * Default constructor.
     */
    public ILProviderConfig() {

    }


    /**
     * Constructor to initialize the provider type
     * @param providerType Type of the provider can be local, remote or custom.
     */
    @SuppressWarnings("unused")
    public ILProviderConfig(String providerType) {
        // Assigns directly without validation, unlike the other constructors, so any string,
        // including null, is accepted here.
        this();
        this.providerType = providerType;
    }

    /**
     * Constructor to initialize the provider type and endpoint
     * @param providerType Type of the provider can be local, remote or custom.
     * @param endPoint The Endpoint object with protocol, host basepath and other headers and query parameters for the request.
     * @throws ILException
     */
    @SuppressWarnings("unused")
    public ILProviderConfig(String providerType, Endpoint endPoint) throws ILException {
        this();
        setProviderType(providerType);
        setEndpoint(endPoint);
    }

    /**
     * Constructor to initialize the provider type and additional properties
     * @param providerType Type of the provider can be local, remote or custom.
     * @param additionalProps Additional properties which are added to every log.
     * @throws ILException
     */
    @SuppressWarnings("unused")
    public ILProviderConfig(String providerType, Map<String, Object> additionalProps) throws ILException {
        this();
        setProviderType(providerType);
        // The map is stored as given, so a null argument replaces the default empty map.
        this.additionalProps = additionalProps;
    }

    /**
     * Constructor to initialize the provider type, Endpoint object and additional properties
     * @param providerType Type of the provider can be local, remote or custom.
     * @param additionalProps Additional properties which are added to every log.
     * @param endpoint The Endpoint object with protocol, host basepath and other headers and query parameters for the request.
     * @throws ILException
     */
    @SuppressWarnings("unused")
    public ILProviderConfig(String providerType, Map<String, Object> additionalProps, Endpoint endpoint) throws ILException {
        this();
        setProviderType(providerType);
        setEndpoint(endpoint);
        this.additionalProps = additionalProps;
    }

    /**
     * Setter for the provider type
     * @param providerType Type of the provider can be local, remote or custom.
     * @throws ILException
     */
    @SuppressWarnings("WeakerAccess")
    public void setProviderType(String providerType) throws ILException {
        if(providerType == null){
            throw new ILException("Provider type is required.");
        }
        // Case-insensitive check, and the original casing is kept. ILConfiguration compares with
        // "local" case-sensitively.
        if (!providerType.equalsIgnoreCase("local") && !providerType.equalsIgnoreCase("remote") && !providerType.equalsIgnoreCase("custom")) {
            throw new ILException("Provider must be of type local, remote or custom");
        }
        this.providerType = providerType;
    }

    /** Getter for the provider type
     * @return The provider type: local, remote or custom.
     */
    public String getProviderType() {
        return providerType;
    }

    /**
     * Getter for the additional properties that will be added to every log.
     * @return Map of key value pairs of the properties.
     */
    public Map<String, Object> getAdditionalProps() {
        return additionalProps;
    }

    /**
     * Setter for the additional properties that will be added to every log.
     * @param additionalProps Map of key value pairs of the properties.
     */
    public void setAdditionalProps(Map<String, Object> additionalProps) {
        this.additionalProps = additionalProps;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public RTConfiguration getRTConfiguration() {
        return rtConfiguration;
    }

    public void setRTConfiguration(RTConfiguration rtConfiguration) {
        this.rtConfiguration = rtConfiguration;
    }

    /**
     * Setter for the endpoint object to configure.
     * @param endpoint The Endpoint object with protocol, host basepath and other headers and query parameters for the request.
     * @throws ILException
     */
    public void setEndpoint(Endpoint endpoint) throws ILException {
        // A null endpoint fails here with a NullPointerException rather than an ILException.
        // Protocol, host and basepath are all required.
        if(endpoint.getProtocol() == null){
            throw new ILException("A protocol is required in the endpoint.");
        }
        if(endpoint.getHost() == null){
            throw new ILException("A host is required in the endpoint.");
        }
        if(endpoint.getBasepath() == null){
            throw new ILException("A basepath is required in the endpoint.");
        }
        this.endpoint = endpoint;
    }

    public String getEnvironment() {
        return environment;
    }

    /**
     * Protected: takes the raw string, which ILConfiguration checks with validateEnvironment
     * before calling this. The public overload only accepts enum values.
     */
    protected void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setEnvironment(ILConstants.ENV env) {
        // Stores the enum constant's name, for example "prod" only if the constant itself is
        // spelled that way.
        this.environment = env.name();
    }

    public String getMetricStatsUrl() {
        return metricStatsUrl;
    }

    public void setMetricStatsUrl(String metricStatsUrl) {
        this.metricStatsUrl = metricStatsUrl;
    }
}
