/*
 * Collects performance figures for reliable transmission. These are moving averages over the last
 * five batch sizes and dispatch gaps, running counts of retries, deletions and inserts, and limits
 * copied from RTConfiguration. reset() clears the counts and averages and starts a new sample
 * window by moving sampleTimestamp into previousTimeStamp. It leaves timeOfLastDispatch and the
 * configured limits unchanged.
 */
package com.intuit.utilities.components.reliabletransmission.Metrics;

import com.intuit.utilities.components.reliabletransmission.RTConfiguration;

/**
 * This class captures data of reliable transmission components performance
 **/

public class MetricsMonitor {
    private IntCounter batchSizeCounter; // moving average of batch sizes
    private DoubleCounter dispatchIntervalCounter; // moving average of intervals between dispatches
    private int retryCount; // number of retries

    private long timeOfLastDispatch; // time stamp of the last dispatch
    private int maxRetryConfig; // configuration of max retry
    private int batchSizeConfig; // configuration of batch size
    private int dispatchIntervalConfig; // configuration of dispatch interval
    private int batchDeletedDueToRetry;
    private int batchDeletedDueToStorage;
    private int messageDeletedDueToStorage;
    private long sampleTimestamp;
    private long previousTimeStamp;
    private int insertCount;

    public MetricsMonitor() {
        batchSizeCounter = new IntCounter(5);
        dispatchIntervalCounter = new DoubleCounter(5);
        // Unless setTimeOfLastDispatch is called first, the first recorded dispatch gap is
        // measured from when the monitor was created.
        timeOfLastDispatch = System.currentTimeMillis();
        maxRetryConfig = 0;
        batchSizeConfig = 0;
        dispatchIntervalConfig = 0;
        // Set before reset(), so that call shifts it into previousTimeStamp; both end up close to
        // construction time.
        sampleTimestamp = System.currentTimeMillis();
        reset();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void incrementRetrycount() {
        retryCount = retryCount + 1;
    }

    public int getMaxRetryConfig() {
        return maxRetryConfig;
    }

    public void setMaxRetryConfig(int maxRetry) {
        this.maxRetryConfig = maxRetry;
    }

    public double getAvgActualDispatchInterval() {
        return dispatchIntervalCounter.getAverage();
    }

    public void setActualDispatchInterval(long dispatchInterval) {
        // The argument is a dispatch timestamp in milliseconds, not a length. The gap since the
        // previous dispatch goes into the average, and the argument becomes the new last dispatch.
        // For example, with the last dispatch at 10000 and an argument of 12500, 2500 is recorded
        // and getAvgActualDispatchInterval then returns 2.5 seconds.
        long diff = dispatchInterval - getTimeOfLastDispatch();
        dispatchIntervalCounter.count(diff);
        setTimeOfLastDispatch(dispatchInterval);
    }

    public int getDispatchIntervalConfig() {
        return dispatchIntervalConfig;
    }

    public void setDispatchIntervalConfig(int dispatchInterval) {
        this.dispatchIntervalConfig = dispatchInterval;
    }

    public int getBatchSize() {
        // Average of up to the last five setBatchSize values, rounded up: 3 and 4 give 4. It is 0
        // before any value is recorded.
        return batchSizeCounter.getAverage();
    }

    public void setBatchSize(int batchSize) {
        batchSizeCounter.count(batchSize);
    }

    public int getBatchSizeConfig() {
        return batchSizeConfig;
    }

    public void setBatchSizeConfig(int batchSize) {
        this.batchSizeConfig = batchSize;
    }

    public long getTimeOfLastDispatch() {
        return timeOfLastDispatch;
    }

    public void setTimeOfLastDispatch(long timeOfLastDispatch) {
        this.timeOfLastDispatch = timeOfLastDispatch;
    }

    public int getBatchDeletedDueToRetry() {
        return batchDeletedDueToRetry;
    }

    public void incrementBatchDeletedDueToRetry() {
        batchDeletedDueToRetry = batchDeletedDueToRetry + 1;
    }

    public int getBatchDeletedDueToStorage() {
        return batchDeletedDueToStorage;
    }

    /**
     * Adds the given count rather than one, unlike incrementBatchDeletedDueToRetry.
     */
    public void incrementBatchDeletedDueToStorage(int batchDeletedDueToStorage) {
        this.batchDeletedDueToStorage += batchDeletedDueToStorage;
    }

    public int getMessageDeletedDueToStorage() {
        return messageDeletedDueToStorage;
    }

    public void incrementMessageDeletedDueToStorage(int messageDeletedDueToStorage) {
        this.messageDeletedDueToStorage += messageDeletedDueToStorage;
    }

    public long getSampleTimestamp() {
        return sampleTimestamp;
    }

    public void setSampleTimestamp(long sampleTimestamp) {
        this.sampleTimestamp = sampleTimestamp;
    }

    public long getPreviousTimestamp() {
        return previousTimeStamp;
    }

    public void setPreviousTimestamp(long previoustimestamp) {
        this.previousTimeStamp = previoustimestamp;
    }

    public int getInsertCount() {
        return insertCount;
    }

    public void incrementInsertCount() {
        insertCount++;
    }

    public void reset() {
        retryCount = 0;
        batchDeletedDueToRetry = 0;
        batchDeletedDueToStorage = 0;
        messageDeletedDueToStorage = 0;
        batchSizeCounter.reset();
        dispatchIntervalCounter.reset();
        insertCount = 0;
        // The ending window's start moves into previousTimeStamp, and a new window starts now.
        previousTimeStamp = sampleTimestamp;
        sampleTimestamp = System.currentTimeMillis();
    }

    public void setConfigurationValues(RTConfiguration rtConfiguration) {
        setMaxRetryConfig(rtConfiguration.getMaxRetries());
        setDispatchIntervalConfig(rtConfiguration.getIntervalSeconds());
        // batchSizeConfig is filled from the configuration's byte quota value.
        setBatchSizeConfig(rtConfiguration.getMaxBytesQuota());
    }
}
