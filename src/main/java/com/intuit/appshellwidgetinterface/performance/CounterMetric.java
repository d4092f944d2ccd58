package com.intuit.appshellwidgetinterface.performance;

/**
 * Counter metric: counts how often something happened.
 */
public class CounterMetric extends BaseMetric {
    /**
     * Starts at 0; the inherited end() leaves the count as it is.
     */
    private long mCount;

    public CounterMetric(String name) {
        super(name);
    }

    public long getCount() {
        return mCount;
    }

    public void increment() {
        mCount++;
    }
}
