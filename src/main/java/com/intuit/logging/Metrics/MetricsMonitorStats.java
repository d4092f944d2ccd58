/*
 * Holds an immutable snapshot of the metrics monitor's counters and settings at one sample time;
 * the dispatcher builds it once and then reads it only through getters. Jackson turns it into the
 * property map of the metrics log message, so each getter name becomes a key.
 */
package com.intuit.logging.Metrics;

public class MetricsMonitorStats {
    private long sampleTimestamp = 0;
    private long previousTimestamp = 0;
    private boolean enabled;
    private int retryCount = 0;
    private int maxRetryConfig = 0;
    /**
     * A double, unlike the int config interval beside it, because the dispatcher fills it with the
     * monitor's average of actual dispatch intervals.
     */
    private double actualDispatchInterval = 0;
    private int dispatchIntervalConfig = 0;
    private int batchSize = 0;
    private int batchSizeConfig = 0;
    private long timeOfLastDispatch = 0;
    private int batchDeletedDueToRetry = 0;
    private int batchDeletedDueToStorage = 0;
    private int messageDeletedDueToStorage = 0;
    private int insertCount = 0;

    /**
     * All fourteen values are positional and many neighbours share a type, so swapping two int
     * arguments such as retryCount and maxRetryConfig compiles but reports wrong numbers. The zero
     * field initializers are always overwritten here.
     */
    public MetricsMonitorStats(long sampleTimestamp, long previousTimestamp, boolean enabled, int retryCount,
                                int maxRetryConfig, double actualDispatchInterval, int dispatchIntervalConfig,
                                int batchSize, int batchSizeConfig, long timeofLastDispatch, int batchDeletedDueToRetry,
                                int batchDeletedDueToStorage, int messageDeletedDueToStorage, int insertcount){

        this.sampleTimestamp = sampleTimestamp;
        this.previousTimestamp = previousTimestamp;
        this.enabled = enabled;
        this.retryCount = retryCount;
        this.maxRetryConfig = maxRetryConfig;
        this.actualDispatchInterval = actualDispatchInterval;
        this.dispatchIntervalConfig = dispatchIntervalConfig;
        this.batchSize = batchSize;
        this.batchSizeConfig = batchSizeConfig;
        this.timeOfLastDispatch = timeofLastDispatch;
        this.batchDeletedDueToRetry = batchDeletedDueToRetry;
        this.batchDeletedDueToStorage = batchDeletedDueToStorage;
        this.messageDeletedDueToStorage = messageDeletedDueToStorage;
        this.insertCount = insertcount;
    }

    public long getSampleTimestamp() {
        return sampleTimestamp;
    }

    public long getPreviousTimestamp() {
        return previousTimestamp;
    }

    /**
     * Serialized under the key enabled, not isEnabled, and filled from the configuration's
     * logging-enabled flag.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetryConfig() {
        return maxRetryConfig;
    }

    public double getActualDispatchInterval() {
        return actualDispatchInterval;
    }

    public int getDispatchIntervalConfig() {
        return dispatchIntervalConfig;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getBatchSizeConfig() {
        return batchSizeConfig;
    }

    public long getTimeOfLastDispatch() {
        return timeOfLastDispatch;
    }

    public int getBatchDeletedDueToRetry() {
        return batchDeletedDueToRetry;
    }

    public int getBatchDeletedDueToStorage() {
        return batchDeletedDueToStorage;
    }

    public int getInsertCount(){
        return insertCount;
    }

    public int getMessageDeletedDueToStorage(){
        return messageDeletedDueToStorage;
    }
}
