package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * One experiment assignment: the experiment identified by id, name and version, and the treatment
 * chosen, with its payload.
 */
interface AssignmentResult {
    /**
     * Gets associated ExperimentID.
     */
    var experimentId: Int

    /**
     * Gets associated ExperimentName.
     */
    var experimentName: String?

    /**
     * Gets associated ExperimentVersion.
     */
    var experimentVersion: Int

    /**
     * Gets associated Payload.
     */
    var payload: String?

    /**
     * Gets associated TreatmentID.
     */
    var treatmentId: Int

    /**
     * Gets associated TreatmentName.
     */
    var treatmentName: String
}
