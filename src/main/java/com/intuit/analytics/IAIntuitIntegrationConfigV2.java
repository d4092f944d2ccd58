/*
 * Holds the topic, host and base path that make up an event URL; topic and host start null until
 * set.
 */
package com.intuit.analytics;

/**
 * Settings of the "trinity" integration: events of a topic are posted to https://{host}{basepath}{topic}.
 */
public class IAIntuitIntegrationConfigV2 {

    public static final String DEFAULT_BASEPATH = "/v1/events/";

    private String topic;

    private String host;

    /**
     * With no setter the path stays /v1/events/, so a topic named orders makes the path
     * /v1/events/orders.
     */
    private String basepath = DEFAULT_BASEPATH;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBasepath() {
        return basepath;
    }

    @Override
    public String toString() {
        return "{topic=" + topic + ", host=" + host + ", basepath=" + basepath + "}";
    }
}
