/*
 * Request that opts a user into specific experiment treatments, given as a user id and a list of
 * OptInTuple pairs. It is Serializable with a fixed serialVersionUID, and OptInTuple is
 * Serializable as well, so the whole object graph can be written. Jackson builds it from JSON
 * through the nested builder and writes non-null fields through the getters. The constructor is
 * package-private, so code outside the package must use builder(). equals and hashCode read both
 * fields directly.
 */
package com.intuit.identity.exptplatform.android.persistence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = OptInAssignmentRequest.OptInAssignmentRequestBuilder.class)
public class OptInAssignmentRequest implements Serializable {
    /**
     * With a declared ID, Java serialization checks streams against this value instead of one
     * computed from the class structure.
     */
    private static final long serialVersionUID = 7692373210985799994L;
    String userId ;
    List<OptInTuple> optInTuples;

    OptInAssignmentRequest(String userId, List<OptInTuple> optInTuples) {
        this.userId = userId;
        this.optInTuples = optInTuples;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<OptInTuple> getOptInTuples() {
        return optInTuples;
    }

    public void setOptInTuples(List<OptInTuple> optInTuples) {
        this.optInTuples = optInTuples;
    }

    public static OptInAssignmentRequestBuilder builder() {
        return new OptInAssignmentRequestBuilder();
    }

    /**
     * The new builder gets the same list reference, not a copy.
     */
    public OptInAssignmentRequestBuilder toBuilder() {
        return new OptInAssignmentRequestBuilder().userId(userId).optInTuples(optInTuples);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals an
        // OptInAssignmentRequest, unlike the instanceof check in OptInTuple.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OptInAssignmentRequest other = (OptInAssignmentRequest) o;
        // Tuple lists match only when they hold equal tuples in the same order, for example
        // [(1,2),(3,4)] differs from [(3,4),(1,2)].
        return Objects.equals(userId, other.userId) && Objects.equals(optInTuples, other.optInTuples);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, optInTuples);
    }

    @Override
    public String toString() {
        return "OptInAssignmentRequest(userId=" + getUserId() + " , optInTuples=" + getOptInTuples() + ")";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class OptInAssignmentRequestBuilder {
        private List<OptInTuple> optInTuples;
        private String userId;

        protected OptInAssignmentRequestBuilder() {

        }

        public OptInAssignmentRequestBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public OptInAssignmentRequestBuilder optInTuples(List<OptInTuple> optInTuples) {
            this.optInTuples = optInTuples;
            return this;
        }

        /**
         * Fields never set stay null; no check that userId or the tuple list is present.
         */
        public OptInAssignmentRequest build() {
            return new OptInAssignmentRequest(userId, optInTuples);
        }

        @Override
        public String toString() {
            return "OptInAssignmentRequest.OptInAssignmentRequestBuilder(userId=" + userId + ", optInTuples="
                    + optInTuples + ")";
        }
    }
}
