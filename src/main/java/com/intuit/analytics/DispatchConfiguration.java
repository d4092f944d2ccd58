/*
 * Holds the send timing for stored events as two numbers, seconds between sends and an event
 * count, both starting at the class defaults; only the interval can change here, so maxEvents
 * stays 1000.
 */
package com.intuit.analytics;

/**
 * When stored events are sent: every dispatchInterval seconds, or at once past maxEvents.
 */
public class DispatchConfiguration {

    public static final int DEFAULT_DISPATCH_INTERVAL = 30;

    public static final int DEFAULT_MAX_EVENTS = 1000;

    private int dispatchInterval = DEFAULT_DISPATCH_INTERVAL;

    private Integer userProvidedDispatchInterval;

    private int maxEvents = DEFAULT_MAX_EVENTS;

    public int getDispatchInterval() {
        return dispatchInterval;
    }

    /**
     * Accepts any int, zero or negative included, unchecked.
     */
    public void setDispatchInterval(int dispatchInterval) {
        this.dispatchInterval = dispatchInterval;
    }

    public Integer getUserProvidedDispatchInterval() {
        return userProvidedDispatchInterval;
    }

    public int getMaxEvents() {
        return maxEvents;
    }
}
