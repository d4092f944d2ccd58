package com.intuit.intuitappshelllib.perfmon;

/**
 * One timed shell event; times are epoch milliseconds, the duration is in whole seconds.
 */
public class PerfEvent {
    public String eventName;
    public long startTime;
    public long endTime;
    public long duration;
    public String widgetId;

    @Override
    public String toString() {
        // Leaves out the start and end times; only the duration shows.
        return "PerfEvent{" + eventName + ", widgetId=" + widgetId + ", duration=" + duration + "}";
    }
}
