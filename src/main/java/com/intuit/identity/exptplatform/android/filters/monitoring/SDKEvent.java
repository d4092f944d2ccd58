/*
 * An immutable metric record of name, value, timestamp, SDK identifier and tags, set once by the
 * constructor. Lombok generates the getters and toString.
 */
package com.intuit.identity.exptplatform.android.filters.monitoring;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * One metric sent to the monitoring service.
 */
@Getter
@ToString
public class SDKEvent {

    private final String metricName;

    private final long value;

    private final long timestamp;

    private final String sdkIdentifier;

    /**
     * Holds the list exactly as passed, so the caller's later changes to it show through here.
     */
    private final List<String> tags;

    public SDKEvent(String metricName, long value, long timestamp, String sdkIdentifier, List<String> tags) {
        this.metricName = metricName;
        this.value = value;
        this.timestamp = timestamp;
        this.sdkIdentifier = sdkIdentifier;
        this.tags = tags;
    }
}
