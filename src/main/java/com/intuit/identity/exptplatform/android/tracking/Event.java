/*
 * An experiment-tracking event that Jackson writes through the annotated getters and reads through
 * the nested Builder, with "ev" and "ts" as the JSON keys for version and timestamp. Its chainable
 * setters change an existing instance in place. toString renders the event as JSON through the
 * shared mapper.
 */
package com.intuit.identity.exptplatform.android.tracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.android.engine.JsonMapper;

/**
 * Deserialization goes through Builder rather than the constructor: Jackson calls the
 * "with"-prefixed methods that match JSON keys, then build.
 */
@JsonDeserialize(builder = Event.Builder.class)
public class Event {

    @JsonProperty("experimentId")
    int experimentId;

    @JsonProperty("entityId")
    String entityId;

    @JsonProperty("name")
    String name;

    @JsonProperty("payload")
    String payload;

    @JsonProperty("eventType")
    EventTypeEnum eventType;

    /**
     * Serialized as "ev", not "experimentVersion".
     */
    @JsonProperty("ev")
    int experimentVersion;

    @JsonProperty("ts")
    long timestamp;

    @JsonProperty("experimentId")
    public int getExperimentId() {
        return this.experimentId;
    }

    /**
     * Setters mutate this instance and return it, so calls chain, e.g.
     * event.setName(n).setPayload(p).
     */
    public Event setExperimentId(int experimentId) {
        this.experimentId = experimentId;
        return this;
    }

    @JsonProperty("entityId")
    public String getEntityId() {
        return this.entityId;
    }

    public Event setEntityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    @JsonProperty("name")
    public String getName() {
        return this.name;
    }

    public Event setName(String name) {
        this.name = name;
        return this;
    }

    @JsonProperty("payload")
    public String getPayload() {
        return this.payload;
    }

    public Event setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    @JsonProperty("eventType")
    public EventTypeEnum getEventType() {
        return this.eventType;
    }

    public Event setEventType(EventTypeEnum eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * The explicit "ts" is needed because the name getTimeStamp would otherwise produce a separate
     * "timeStamp" property next to the field's "ts".
     */
    @JsonProperty("ts")
    public long getTimeStamp() {
        return this.timestamp;
    }

    public Event setTimeStamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @JsonProperty("ev")
    public int getExperimentVersion() {
        return this.experimentVersion;
    }

    public Event setExperimentVersion(int experimentVersion) {
        this.experimentVersion = experimentVersion;
        return this;
    }

    /**
     * Stores every argument unchanged with no checks, so null entityId, name, payload or eventType
     * are accepted. Being protected, it is reached through Builder.build rather than by outside
     * callers.
     */
    protected Event(@JsonProperty("experimentId") int experimentId,
                    @JsonProperty("entityId") String entityId,
                    @JsonProperty("name") String name,
                    @JsonProperty("payload") String payload,
                    @JsonProperty("eventType") EventTypeEnum eventType,
                    @JsonProperty("ev") int experimentVersion,
                    @JsonProperty("ts") long timestamp) {
        this.experimentId = experimentId;
        this.entityId = entityId;
        this.name = name;
        this.payload = payload;
        this.eventType = eventType;
        this.experimentVersion = experimentVersion;
        this.timestamp = timestamp;
    }

    /**
     * A fresh builder starts with zero for the numbers and null for the references.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // If serialization fails, the stack trace is printed and an empty string is returned, so
        // string concatenation or logging of an event does not throw.
        try {
            return JsonMapper.getJacksonMapperInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mirrors Event's fields one to one. Each with-method returns the same builder, and build may
     * be called again for another Event built from the current values.
     */
    @JsonPOJOBuilder
    public static class Builder {
        int experimentId;
        String entityId;
        String name;
        String payload;
        EventTypeEnum eventType;
        int experimentVersion;
        long timestamp;

        public Builder withExperimentId(int experimentId) {
            this.experimentId = experimentId;
            return this;
        }

        public Builder withEntityId(String entityId) {
            this.entityId = entityId;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder withEventType(EventTypeEnum eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder withEv(int experimentVersion) {
            this.experimentVersion = experimentVersion;
            return this;
        }

        public Builder withTS(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Unset fields keep their defaults: builder().withName("x").build() yields experimentId 0,
         * ev 0, ts 0 and a null eventType.
         */
        public Event build() {
            return new Event(experimentId, entityId, name, payload, eventType, experimentVersion, timestamp);
        }
    }
}
