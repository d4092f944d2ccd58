package com.intuit.spc.authorization.analytics;

import java.util.Map;

/**
 * Receives every metrics event of the authorization client.
 */
public interface MetricsEventListener {
    void eventOccurred(String eventName, Map<String, String> attributes);

    void eventOccurredForSegment(String eventName, Map<String, String> attributes);
}
