/*
 * Holds an assignment context map together with its AssignmentOptions as one value that maps to
 * and from JSON. Jackson writes it through the getters, leaving out null fields and putting
 * assignmentOptions before context. It reads it back through the nested builder, whose unprefixed
 * methods match the JSON keys and whose build() calls the public constructor. toBuilder() seeds a
 * fresh builder with the current field references, so a copy shares the same map and options
 * object instead of cloning them. equals and hashCode both use the two fields through the getters,
 * so equal instances hash alike.
 */
package com.intuit.identity.exptplatform.android.persistence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.android.client.AssignmentOptions;

import java.util.Map;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"assignmentOptions", "context"})
@JsonDeserialize(builder = AssignmentContextWithOptions.AssignmentContextWithOptionsBuilder.class)
public class AssignmentContextWithOptions {

    // Free-form context key/value pairs; when null, the JSON output omits the context key
    // entirely.
    private Map<String,Object> context;
    private AssignmentOptions assignmentOptions;

    public AssignmentContextWithOptions(Map<String, Object> context, AssignmentOptions assignmentOptions) {
        this.context = context;
        this.assignmentOptions = assignmentOptions;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public void setContext(Map<String, Object> context) {
        this.context = context;
    }

    public AssignmentOptions getAssignmentOptions() {
        return assignmentOptions;
    }

    public void setAssignmentOptions(AssignmentOptions assignmentOptions) {
        this.assignmentOptions = assignmentOptions;
    }

    public static AssignmentContextWithOptionsBuilder builder() {
        return new AssignmentContextWithOptionsBuilder();
    }

    // Passes the same references, so changing the map of the built copy also changes this
    // instance's map.
    public AssignmentContextWithOptionsBuilder toBuilder() {
        return new AssignmentContextWithOptionsBuilder().context(context).assignmentOptions(assignmentOptions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than getClass, so a subclass instance with equal fields compares
        // equal; null fails this test and returns false.
        if (!(o instanceof AssignmentContextWithOptions)) {
            return false;
        }
        AssignmentContextWithOptions other = (AssignmentContextWithOptions) o;
        return Objects.equals(getContext(), other.getContext())
                && Objects.equals(getAssignmentOptions(), other.getAssignmentOptions());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getContext(), getAssignmentOptions());
    }

    @Override
    public String toString() {
        return "AssignmentContextWithOptions(context=" + getContext() + ", assignmentOptions=" + getAssignmentOptions()
                + ")";
    }

    // ignoreUnknown lets JSON with extra keys deserialize instead of failing, and the empty prefix
    // maps the key context to the method context().
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class AssignmentContextWithOptionsBuilder {
        private AssignmentOptions assignmentOptions;
        private Map<String, Object> context;

        protected AssignmentContextWithOptionsBuilder() {

        }

        public AssignmentContextWithOptionsBuilder context(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public AssignmentContextWithOptionsBuilder assignmentOptions(AssignmentOptions assignmentOptions) {
            this.assignmentOptions = assignmentOptions;
            return this;
        }

        /**
         * Fields never set stay null; build() does no validation.
         */
        public AssignmentContextWithOptions build() {
            return new AssignmentContextWithOptions(context, assignmentOptions);
        }

        @Override
        public String toString() {
            return "AssignmentContextWithOptions.AssignmentContextWithOptionsBuilder(context=" + context + "options="
                    + assignmentOptions + ")";
        }
    }

}
