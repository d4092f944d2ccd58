/*
 * Request payload that bundles an AssignmentFilter, a context map and AssignmentOptions for JSON
 * exchange. The all-fields constructor is package-private, so code outside this package gets
 * instances from builder() or toBuilder(). Jackson deserializes through the same builder.
 * Serialization uses the public getters and skips null fields. equals compares all three fields
 * while hashCode hashes only the filter and the context.
 */
package com.intuit.identity.exptplatform.android.persistence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.android.client.AssignmentOptions;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;

import java.util.Map;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = AssignmentRequest.AssignmentRequestBuilder.class)
public class AssignmentRequest {
    private AssignmentFilter assignmentFilter;
    private Map<String,Object> context;
    /**
     * Package-private rather than private, so classes in this package can read or assign it
     * directly without going through setOptions.
     */
    AssignmentOptions options;

    /**
     * Package-private; outside this package, instances come from the builder.
     */
    AssignmentRequest(AssignmentFilter assignmentFilter, Map<String, Object> context, AssignmentOptions options) {
        this.assignmentFilter = assignmentFilter;
        this.context = context;
        this.options = options;
    }

    public AssignmentFilter getAssignmentFilter() {
        return assignmentFilter;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public AssignmentOptions getOptions() {
        return options;
    }

    public void setAssignmentFilter(AssignmentFilter assignmentFilter) {
        this.assignmentFilter = assignmentFilter;
    }

    public void setContext(Map<String, Object> context) {
        this.context = context;
    }

    public void setOptions(AssignmentOptions options) {
        this.options = options;
    }

    public static AssignmentRequestBuilder builder() {
        return new AssignmentRequestBuilder();
    }

    /**
     * Copies the references of all three fields into a new builder, so the result shares the
     * filter, the map and the options object with this request.
     */
    public AssignmentRequestBuilder toBuilder() {
        return new AssignmentRequestBuilder().assignmentFilter(assignmentFilter).context(context).options(options);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AssignmentRequest)) {
            return false;
        }
        AssignmentRequest other = (AssignmentRequest) o;
        return Objects.equals(getAssignmentFilter(), other.getAssignmentFilter())
                && Objects.equals(getContext(), other.getContext())
                && Objects.equals(getOptions(), other.getOptions());
    }

    @Override
    public int hashCode() {
        // Options are left out of the hash; equal requests still hash alike because equals also
        // requires equal filter and context, and two requests that differ only in options get the
        // same hash value.
        return Objects.hash(getAssignmentFilter(), getContext());
    }

    @Override
    public String toString() {
        return "AssignmentRequest(assignmentFilter=" + getAssignmentFilter() + ", context=" + getContext() + "options="
                + getOptions() + ")";
    }

    /**
     * Unknown JSON properties are skipped during deserialization; builder method names equal the
     * JSON keys assignmentFilter, context and options.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class AssignmentRequestBuilder {
        private AssignmentFilter assignmentFilter;
        private Map<String, Object> context;
        private AssignmentOptions options;

        protected AssignmentRequestBuilder() {

        }

        public AssignmentRequestBuilder assignmentFilter(AssignmentFilter assignmentFilter) {
            this.assignmentFilter = assignmentFilter;
            return this;
        }

        public AssignmentRequestBuilder context(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public AssignmentRequestBuilder options(AssignmentOptions options) {
            this.options = options;
            return this;
        }

        public AssignmentRequest build() {
            return new AssignmentRequest(assignmentFilter, context, options);
        }

        @Override
        public String toString() {
            return "AssignmentRequest.AssignmentRequestBuilder(assignmentFilter=" + assignmentFilter + ", context="
                    + context + "options=" + options + ")";
        }
    }
}
