/*
 * Holds an entity id and its namespace and exposes them through the EntityID getters. Jackson
 * builds instances through the nested Builder, whose default "with" prefix matches the JSON
 * properties "id" and "ns". Neither value is checked, so either may be null.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonDeserialize(builder = EntityIdEntity.Builder.class)
public class EntityIdEntity implements EntityID {
    String id;
    String ns;

    @Override
    public String getEntityDescription() {
        return ns;
    }

    @Override
    public String getID() {
        return id;
    }

    /**
     * The constructor is package-private, so code outside this package obtains instances through
     * the Builder.
     */
    EntityIdEntity(@JsonProperty("id") String id, @JsonProperty("ns") String ns) {
        this.id = id;
        this.ns = ns;
    }

    @JsonPOJOBuilder
    public static class Builder {
        String id;
        String ns;

        public Builder() {
        }

        public Builder withNs(final String ns) {
            this.ns = ns;
            return this;
        }

        public Builder withId(final String id) {
            this.id = id;
            return this;
        }

        /**
         * Each call returns a new instance from the builder's current values, typed as the
         * interface.
         */
        public EntityID build() {
            return new EntityIdEntity(id, ns);
        }
    }
}
