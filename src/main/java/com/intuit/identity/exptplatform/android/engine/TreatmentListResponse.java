/*
 * Jackson binding for the tagged-id service reply; fields the class does not declare are skipped
 * instead of failing the read.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

/**
 * Reply of the tagged-id service: {"treatmentIds": [..]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TreatmentListResponse {

    /**
     * Stays null when the reply has no treatmentIds field; being a Set, it collapses repeated ids
     * to one.
     */
    private Set<Integer> treatmentIds;

    public Set<Integer> getTreatmentIds() {
        return treatmentIds;
    }

    public void setTreatmentIds(Set<Integer> treatmentIds) {
        this.treatmentIds = treatmentIds;
    }
}
