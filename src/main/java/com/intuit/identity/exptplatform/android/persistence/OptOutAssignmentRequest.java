/*
 * Request that opts a user out of a list of experiments, given by integer id. It follows the same
 * pattern as the opt-in request: a public constructor plus a nested builder that Jackson uses to
 * read JSON, with the getters used for writing and null fields skipped. equals requires the exact
 * same class, an equal user id and an equal experiment list, with list order significant. hashCode
 * uses the same two fields.
 */
package com.intuit.identity.exptplatform.android.persistence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = OptOutAssignmentRequest.OptOutAssignmentRequestBuilder.class)
public class OptOutAssignmentRequest {
    private static final long serialVersionUID = 1378548369476235711L;
    private String userId;
    /**
     * Experiment ids, kept with their order and any duplicates as given; null is allowed and then
     * omitted from JSON.
     */
    private List<Integer> experimentList;

    public OptOutAssignmentRequest(String userId, List<Integer> experimentList) {
        this.userId = userId;
        this.experimentList = experimentList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<Integer> getExperimentList() {
        return experimentList;
    }

    public void setExperimentList(List<Integer> experimentList) {
        this.experimentList = experimentList;
    }

    public static OptOutAssignmentRequestBuilder builder() {
        return new OptOutAssignmentRequestBuilder();
    }

    /**
     * The builder receives the current list reference, so edits to the list through either object
     * are seen by both.
     */
    public OptOutAssignmentRequestBuilder toBuilder() {
        return new OptOutAssignmentRequestBuilder().userId(userId).experimentList(experimentList);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check: null or any subclass instance returns false.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OptOutAssignmentRequest other = (OptOutAssignmentRequest) o;
        return Objects.equals(userId, other.userId) && Objects.equals(experimentList, other.experimentList);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields; with both null, the result is 31*(31*1+0)+0 = 961.
        return Objects.hash(userId, experimentList);
    }

    @Override
    public String toString() {
        return "OptOutAssignmentRequest(userId=" + getUserId() + " , experimentList=" + getExperimentList() + ")";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class OptOutAssignmentRequestBuilder {
        private List<Integer> experimentList;
        private String userId;

        protected OptOutAssignmentRequestBuilder() {

        }

        public OptOutAssignmentRequestBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public OptOutAssignmentRequestBuilder experimentList(List<Integer> experimentList) {
            this.experimentList = experimentList;
            return this;
        }

        /**
         * No validation: a missing userId or experimentList stays null in the built request.
         */
        public OptOutAssignmentRequest build() {
            return new OptOutAssignmentRequest(userId, experimentList);
        }

        @Override
        public String toString() {
            return "OptOutAssignmentRequest.OptOutAssignmentRequestBuilder(userId=" + userId + ", experimentList="
                    + experimentList + ")";
        }
    }
}
