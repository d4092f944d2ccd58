package com.intuit.appshellwidgetinterface.performance;

/**
 * Base of the metric types a performance event carries; a metric is named.
 */
public class BaseMetric {
    /**
     * Public and not final, so it can change after construction; getName reads it live.
     */
    public String mName;

    public BaseMetric(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Closes the metric; what that means depends on the metric type.
     */
    public void end() {
    }
}
