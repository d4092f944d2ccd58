/*
 * Holds the two maps built by getAllEvents, both keyed by topic name. One maps to lists of event
 * JSON strings and the other to lists of the matching row ids at the same indices. A caller can
 * therefore send a topic's events and then delete exactly those ids.
 */
package com.intuit.analytics.intuitintegration;

import java.util.List;
import java.util.Map;

public class IAIntuitIntegrationDatabaseEventResponse {
    private Map<String, Object> eventsSeparatedByTopic;
    private Map<String, Object> eventIdsSeparatedByTopic;

    public IAIntuitIntegrationDatabaseEventResponse(Map<String, Object> eventsSeparatedByTopic, Map<String, Object> eventIdsSeparatedByTopic) {
        this.eventsSeparatedByTopic = eventsSeparatedByTopic;
        this.eventIdsSeparatedByTopic = eventIdsSeparatedByTopic;
    }

    public Map<String, Object> eventsSeparatedByTopic() {
        return eventsSeparatedByTopic;
    }

    public Map<String, Object> eventIdsSeparatedByTopic() {
        return eventIdsSeparatedByTopic;
    }

    /**
     * Returns null for a topic with no stored events; the maps are kept as passed in, not copied.
     */
    public List eventsForTopic(String topic) {
        return (List) eventsSeparatedByTopic.get(topic);
    }

    public List eventIdsForTopic(String topic) {
        return (List) eventIdsSeparatedByTopic.get(topic);
    }
}
