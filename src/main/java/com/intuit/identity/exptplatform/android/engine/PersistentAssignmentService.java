/*
 * Declares the operations for reading treatments held by a remote persistent assignment store and
 * for adding or removing opt-in and opt-out assignments. Every method reports failure through
 * AssignmentException. The single-experiment lookup returns one Treatment, while the business-unit
 * lookups return lists.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.intuit.identity.exptplatform.android.client.AssignmentOptions;
import com.intuit.identity.exptplatform.android.exceptions.AssignmentException;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.android.persistence.OptInAssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.OptOutAssignmentRequest;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;

import java.util.List;
import java.util.Map;

public interface PersistentAssignmentService {

    Treatment getRemoteAssignment(EntityID entityID, int paeID, Map<String, Object> context, AssignmentOptions options, String conversationID) throws AssignmentException;

    List<Treatment> getRemoteAssignments(EntityID entityID, String businessUnit, Map<String, Object> context, AssignmentFilter assignmentFilter,
                                         AssignmentOptions assignmentOptions, String conversationID) throws AssignmentException;

    /**
     * Variant of the business-unit lookup that picks experiments by two ID lists rather than by a
     * filter and options.
     */
    List<Treatment> getRemoteAssignments(EntityID entityID, String businessUnit, Map<String, Object> context, List<Integer> listOfExptIdsNoRestriction,
                                         List<Integer> listOfPAEsExistingAssignmentOnly, String conversationId) throws AssignmentException;

    /**
     * Each opt-in and opt-out call returns a Boolean outcome and has a matching delete call that
     * takes the same request type.
     */
    Boolean optInAssignments(OptInAssignmentRequest optInAssignment) throws AssignmentException;

    Boolean deleteOptInAssignments(OptInAssignmentRequest optInAssignment) throws AssignmentException;

    Boolean optOutAssignments(OptOutAssignmentRequest optOutAssignment) throws AssignmentException;

    Boolean deleteOptOutAssignments(OptOutAssignmentRequest optOutAssignment) throws AssignmentException;
}
