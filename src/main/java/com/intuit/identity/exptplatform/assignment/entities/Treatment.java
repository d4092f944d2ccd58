package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.intuit.identity.exptplatform.assignment.exceptions.ExperimentNotInCacheException;

import java.io.Serializable;
import java.util.Set;

/**
 * Jackson reads this interface as TreatmentImpl through its builder.
 */
@JsonDeserialize(as = TreatmentImpl.class, builder = TreatmentImpl.TreatmentImplBuilder.class)
public interface Treatment extends Serializable {

    int getId();

    String getTreatmentName();

    /**
     * An id representing the experiment to which the treatment belongs that makes up the
     * basis for equivalence. Two treatment objects are considered
     * equivalent if they have the same experiment id and treatment id.
     */
    int getExperimentId();

    boolean isControl();

    int getAllocationPercentage();

    String getPayload();

    String getAssetLocation();

    /**
     * In TreatmentImpl this is never null, and it is an unmodifiable view.
     */
    Set<String> getWhitelistedUsers();

    Set<String> getBlackListedUsers();

    /**
     * this API returns the cached experiment associated with this treatment, provided its version
     * matches the experiment version of this treatment.
     * @throws ExperimentNotInCacheException if the experiment is not cached or its version differs
     */
    @JsonIgnore
    Experiment getExperiment() throws ExperimentNotInCacheException;

    String getExperimentName();

    int getExperimentVersion();

    /**
     * In TreatmentImpl a null set means no user is listed, so the result is false.
     */
    boolean isUserWhiteListed(String userId);

    boolean isUserBlackListed(String userId);

    String getExperimentType();

}
