/*
 * Holds the settings for reliable transmission, read from and written to JSON through Jackson
 * under the keys given in the annotations. Numeric setters check in two steps: a value below an
 * absolute floor throws RTException, while a value below the safer minimum from Constants is
 * logged and ignored, leaving the old value, unless OVERRIDE_LIMIT_ENFORCEMENT is true, in which
 * case it is stored with a warning. The interval and timeout setters have only the first step. The
 * remaining fields hold the default endpoint, method, headers and query parameters with no checks.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.util.Log;

import com.android.volley.Request;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration class for Reliable transmission to hold the following values
 * <ul>
 *     <li> Max item queue size. Integer </li>
 *     <li> Time interval in seconds between the retries. Integer </li>
 *     <li> Max retry count. Integer </li>
 *     <li> Request timeout in seconds. Integer </li>
 *     <li> Maximum allowable storage size in bytes. Integer </li>
 *     <li> Purge and retry strategy class names </li>
 * </ul>
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class RTConfiguration {

    /**
     * Flag to bypass the safety limits on configured values
     */
    @JsonProperty("overrideLimitEnforcement")
    public boolean OVERRIDE_LIMIT_ENFORCEMENT = false;

    /**
     * Serialized under the JSON key maxItems; starts at the library default so a configuration
     * without that key still has a usable size.
     */
    @JsonProperty("maxItems")
    private int maxItemQueueSize = Constants.DEFAULT_ITEM_QUEUE_SIZE;

    @JsonProperty("intervalSeconds")
    private int intervalSeconds = Constants.DEFAULT_INTERVAL_SECS;

    @JsonProperty("maxRetries")
    private int maxRetries = Constants.DEFAULT_RETRY_COUNT;

    @JsonProperty("requestTimeoutSeconds")
    private int requestTimeoutSeconds = Constants.DEFAULT_TIMEOUT;

    @JsonProperty("maxBytesQuota")
    private int maxBytesQuota = Constants.DEFAULT_STORAGE_SIZE;

    /**
     * Fully-qualified class names stored as plain strings; nothing in this class checks that the
     * class exists.
     */
    @JsonProperty("purgeStrategy")
    private String purgeStrategy = "com.intuit.utilities.components.reliabletransmission.DefaultPurgeStrategy";

    @JsonProperty("retryStrategy")
    private String retryStrategy = "com.intuit.utilities.components.reliabletransmission.DefaultRetryStrategy";
    
    /**
     * No default, so this stays null until setItemStoreIdentifier is called.
     */
    private String itemStoreIdentifier;

    private String url = "localhost";
    /**
     * Defaults to Volley's POST method constant.
     */
    private int method = Request.Method.POST;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> queryParams = new HashMap<String, String>();

    @JsonProperty("bodyCompressionAlgorithm")
    private String bodyCompressionAlgorithm = "application/gzip";

    public RTConfiguration() {
    }

    /**
     * The override flag is always false while this constructor runs, because it is a field
     * initialized to false and cannot be changed before the setters are called, so values below
     * the safe minimums are ignored here. To store such values, set the flag first and then call
     * the setters.
     */
    public RTConfiguration(int maxItemQueueSize, int intervalSeconds, int maxRetries,
                           int requestTimeoutSeconds, int maxBytesQuota, String purgeStrategy, String retryStrategy) throws RTException {
        this();
        setMaxItemQueueSize(maxItemQueueSize);
        setIntervalSeconds(intervalSeconds);
        setMaxRetries(maxRetries);
        setMaxBytesQuota(maxBytesQuota);
        setPurgeStrategy(purgeStrategy);
        setRetryStrategy(retryStrategy);
        setRequestTimeoutSeconds(requestTimeoutSeconds);
    }

    public int getMaxItemQueueSize() {
        return maxItemQueueSize;
    }

    /**
     * A value of 0 throws. A positive value below MINIMUM_ITEM_QUEUE_SIZE is dropped with a debug
     * log when the override flag is false, and stored with a warning when it is true.
     */
    public void setMaxItemQueueSize(int maxItemQueueSize) throws RTException {
        if (maxItemQueueSize < 1) {
            throw new RTException("Max item queue size should be at the minimum 1");
        }

        if (OVERRIDE_LIMIT_ENFORCEMENT) {
            Log.w("ReliableTransmission",
                    "WARNING: OVERRIDE_LIMIT_ENFORCEMENT flag has been set to true. Safeguards has been disabled and " + maxItemQueueSize + " for max item queue size has been set without safety checks.\n");
            this.maxItemQueueSize = maxItemQueueSize;
        } else if (maxItemQueueSize < Constants.MINIMUM_ITEM_QUEUE_SIZE) {
            Log.d("ReliableTransmission",
                    "Maximum item queue size should not be less than" + Constants.MINIMUM_ITEM_QUEUE_SIZE + ", value will not be changed");
        } else {
            this.maxItemQueueSize = maxItemQueueSize;
        }
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    /**
     * There is no override path: any value at or above MINIMUM_INTERVAL_SECS is stored and
     * anything lower throws.
     */
    public void setIntervalSeconds(int intervalSeconds) throws RTException {
        if (intervalSeconds < Constants.MINIMUM_INTERVAL_SECS) {
            throw new RTException("Time interval should be at the minimum 1s");
        }
        this.intervalSeconds = intervalSeconds;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * The first check allows 0, so with the override flag set, 0 retries can be stored; without
     * the flag, 0 is kept only if MINIMUM_RETRY_COUNT is not above it.
     */
    public void setMaxRetries(int maxRetries) throws RTException {
        if (maxRetries < 0) {
            throw new RTException("Max retries should be at the minimum 0");
        }

        // suppress this lower bound check if `OVERRIDE_LIMIT_ENFORCEMENT` check is enabled
        if (OVERRIDE_LIMIT_ENFORCEMENT) {
            Log.w("ReliableTransmission",
                    "WARNING: OVERRIDE_LIMIT_ENFORCEMENT flag has been set to true. Safeguards has been disabled and " + maxRetries + " for max retry count has been set without safety checks.\n");
            this.maxRetries = maxRetries;
        } else if (maxRetries < Constants.MINIMUM_RETRY_COUNT) {
            Log.d("ReliableTransmission",
                    "Maximum retry should not be less than 1"  + ", value will not be changed");
        } else {
            this.maxRetries = maxRetries;
        }
    }

    public int getRequestTimeoutSeconds() {
        return requestTimeoutSeconds;
    }

    /**
     * Like the interval, this has only the hard floor check: values below MINIMUM_TIMEOUT throw,
     * and all others are stored.
     */
    public void setRequestTimeoutSeconds(int requestTimeoutSeconds)
            throws RTException {
        if (requestTimeoutSeconds < Constants.MINIMUM_TIMEOUT) {
            throw new RTException("Max retry timeout should be at the minimum 1ms");
        }
        this.requestTimeoutSeconds = requestTimeoutSeconds;
    }

    public int getMaxBytesQuota() {
        return maxBytesQuota;
    }

    /**
     * Values below 1 throw. Values from 1 up to MINIMUM_STORAGE_SIZE are ignored unless the
     * override flag is set, so the default quota remains.
     */
    public void setMaxBytesQuota(int maxBytesQuota) throws RTException {
        if (maxBytesQuota < 1) {
            throw new RTException("Max bytes quota should be at the minimum 1 bytes");
        }

       // suppress this lower bound check if `OVERRIDE_LIMIT_ENFORCEMENT` check is enabled
        if (OVERRIDE_LIMIT_ENFORCEMENT) {
            Log.w("ReliableTransmission",
                    "WARNING: OVERRIDE_LIMIT_ENFORCEMENT flag has been set to true. Safeguards has been disabled and " + maxBytesQuota + " bytes for maximum storage quota has been set without safety checks.\n");
            this.maxBytesQuota = maxBytesQuota;
        } else if (maxBytesQuota < Constants.MINIMUM_STORAGE_SIZE) {
            Log.d("ReliableTransmission",
                    "Storage bytes quota should not be less than 1024"  + ", value will not be changed");
        } else {
            this.maxBytesQuota = maxBytesQuota;
        }
    }

    public String getPurgeStrategy() {
        return purgeStrategy;
    }

    /**
     * Accepts any string, including null, without validation.
     */
    public void setPurgeStrategy(String purgeStrategy) {
        this.purgeStrategy = purgeStrategy;
    }
    
    public String getItemStoreIdentifier() {
        return this.itemStoreIdentifier;
    }

    public void setItemStoreIdentifier(String itemStoreIdentifier) {
        this.itemStoreIdentifier = itemStoreIdentifier;
    }

    public String getRetryStrategy() {
        return retryStrategy;
    }

    public void setRetryStrategy(String retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    
    public String getBodyCompressionAlgorithm() {
        return bodyCompressionAlgorithm;
    }
    
    public void setBodyCompressionAlgorithm(String bodyCompressionAlgorithm) {
        this.bodyCompressionAlgorithm = bodyCompressionAlgorithm;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    /**
     * Unlike NetworkRequest.setMethod, this stores any integer without a range check.
     */
    public void setMethod(int method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Unlike NetworkRequest.setHeaders, this accepts null.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }
}
