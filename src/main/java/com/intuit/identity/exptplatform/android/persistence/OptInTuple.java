/*
 * Pairs an experiment id with a treatment id as one opt-in entry in OptInAssignmentRequest's list.
 * Instances come from the builder because the constructor is package-private, and Jackson also
 * deserializes through that builder, matching the keys experimentId and treatmentId. Both fields
 * are primitive int, so NON_NULL never omits them and a missing key yields 0. equals and hashCode
 * use both ids, so tuples with the same pair count as equal in sets and in list comparisons.
 */
package com.intuit.identity.exptplatform.android.persistence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.io.Serializable;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = OptInTuple.OptInRequestBuilder.class)
public class OptInTuple implements Serializable {
    private static final long serialVersionUID = 1378539769476235711L;
    private int experimentId;
    private int treatmentId;

    OptInTuple(int experimentId, int treatmentId) {
        this.experimentId = experimentId;
        this.treatmentId = treatmentId;
    }

    public int getExperimentId() {
        return experimentId;
    }

    public int getTreatmentId() {
        return treatmentId;
    }

    /**
     * Changing an id after the tuple is placed in a hash-based collection changes its hash, so
     * lookups there would then miss it.
     */
    public void setExperimentId(int experimentId) {
        this.experimentId = experimentId;
    }

    public void setTreatmentId(int treatmentId) {
        this.treatmentId = treatmentId;
    }

    public static OptInRequestBuilder builder() {
        return new OptInRequestBuilder();
    }

    public OptInRequestBuilder toBuilder() {
        return new OptInRequestBuilder().experimentId(experimentId).treatmentId(treatmentId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OptInTuple)) {
            return false;
        }
        OptInTuple other = (OptInTuple) o;
        return getExperimentId() == other.getExperimentId() && getTreatmentId() == other.getTreatmentId();
    }

    @Override
    public int hashCode() {
        // Position matters in Objects.hash: (1,2) gives 31*(31*1+1)+2 = 994, while (2,1) gives
        // 31*(31*1+2)+1 = 1024.
        return Objects.hash(getExperimentId(), getTreatmentId());
    }

    @Override
    public String toString() {
        return "OptInTuple(experimentId=" + getExperimentId() + ", treatmentId=" + getTreatmentId() + ")";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class OptInRequestBuilder {
        /**
         * Defaults to 0 when the builder method is never called or the JSON key is absent.
         */
        private int experimentId;
        private int treatmentId;

        protected OptInRequestBuilder() {

        }

        public OptInRequestBuilder experimentId(int experimentId) {
            this.experimentId = experimentId;
            return this;
        }

        public OptInRequestBuilder treatmentId(int treatmentId) {
            this.treatmentId = treatmentId;
            return this;
        }

        public OptInTuple build() {
            return new OptInTuple(experimentId, treatmentId);
        }

        @Override
        public String toString() {
            return "OptInTuple.OptInRequestBuilder(experimentId=" + experimentId + ", treatmentId=" + treatmentId + ")";
        }
    }
}
