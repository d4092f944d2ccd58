package com.intuit.appshellwidgetinterface.performance;

import java.util.Map;

/**
 * A metric and the additional info sent with it.
 * @param <T> the metric type -- counter or performance
 */
public class PerformanceEvent<T extends BaseMetric> {
    private final T mMetric;
    /**
     * Not final: setAdditionalInfo swaps the whole map, which is stored as given rather than
     * copied.
     */
    private Map<String, String> mAdditionalInfo;

    public PerformanceEvent(T metric, Map<String, String> additionalInfo) {
        mMetric = metric;
        mAdditionalInfo = additionalInfo;
    }

    public T getMetric() {
        return mMetric;
    }

    public Map<String, String> getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public void setAdditionalInfo(Map<String, String> additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    /**
     * Ends the event's metric.
     */
    public void end() {
        // With a null metric, end() does nothing instead of throwing.
        if (mMetric != null) {
            mMetric.end();
        }
    }
}
