package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Entity Id consisting of the unique Id of the entity and the namespace used.
 */
@JsonDeserialize(builder = EntityIdEntity.Builder.class)
public interface EntityID {

    /**
     * Serialized under the short key "ns" rather than the getter name.
     */
    @JsonProperty("ns")
    public String getEntityDescription();

    @JsonProperty("id")
    public String getID();
}
