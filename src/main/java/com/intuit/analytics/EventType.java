package com.intuit.analytics;

/**
 * Event types with a reserved event name.
 */
public enum EventType {
    IDENTIFY("identify");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        // Returns the reserved name, not the constant name: IDENTIFY prints as "identify".
        return eventName;
    }
}
