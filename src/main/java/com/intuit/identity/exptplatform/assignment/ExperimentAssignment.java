/*
 * Declares how a subject is assigned to treatments, either for one experiment looked up by id or
 * for a list of experiments. Callers pass an optional context map for segmentation, a TrackingData
 * sink and a blacklist-mode switch, and a call may throw IXPException. The sentinel treatment id
 * and the sentinel experiment id share the value -9999, so the two no-assignment outcomes differ
 * only by treatment name.
 */
package com.intuit.identity.exptplatform.assignment;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.entities.Experiment;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.entities.TreatmentImpl;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;
import com.intuit.identity.exptplatform.assignment.tracking.TrackingData;

import java.util.List;
import java.util.Map;

public interface ExperimentAssignment {

    Treatment getAssignment(final EntityID subjectId, int experimentId, final Map<String, Object> context,
                            final TrackingData trackingData,
                            boolean blacklistMode)
            throws IXPException;

    List<Treatment> getAssignment(final EntityID subjectId, final List<Experiment> experiments,
                                  final Map<String, Object> context, final TrackingData trackingData,
                                  boolean blacklistMode)
            throws IXPException;

    /**
     * NOT_IN_EXPT marks a subject who was evaluated against an experiment but did not qualify.
     */
    String NOT_IN_EXPT_TRTMNT_NAME = "NOT_IN_EXPT";
    int NOT_IN_EXPT_TRTMNT_ID = -9999;

    String NO_ASSIGNMENT_POSSIBLE_TRTMT_NAME = "NO_ASSIGNMENT_POSSIBLE";
    int NO_ASSGMT_POSSIBLE_TREATMENT_ID = -9999;
    int NO_ASSGMT_POSSIBLE_EXPERIMENT_ID = -9999;

    /**
     * Shared sentinel for an experiment that cannot be evaluated at all, for example when it is
     * not loaded or not running. It carries an empty payload and the experiment name NA.
     */
    Treatment NO_ASSIGNMENT_POSSIBLE_TRTMT =
            TreatmentImpl
                    .builder()
                    .experimentId(NO_ASSGMT_POSSIBLE_EXPERIMENT_ID)
                    .treatmentName(NO_ASSIGNMENT_POSSIBLE_TRTMT_NAME)
                    .experimentName("NA")
                    .id(NO_ASSGMT_POSSIBLE_TREATMENT_ID)
                    .payload("")
                    .build();
}
