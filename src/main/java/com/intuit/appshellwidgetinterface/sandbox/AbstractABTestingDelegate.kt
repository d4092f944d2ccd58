/*
 * Declares an abstract A/B testing delegate that fixes the interface's type parameter to
 * AssignmentResult and narrows its nullable results to non-null ones. Subclasses must supply every
 * method: a blocking and a callback variant for a single assignment, the same pair for a list of
 * assignments, and user data tracking.
 */
package com.intuit.appshellwidgetinterface.sandbox

import com.intuit.appshellwidgetinterface.abtestdelegate.ABTestingAssignmentException
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult
import com.intuit.appshellwidgetinterface.abtestdelegate.ExperimentFilter
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

/**
 * Passes itself as BaseDelegate's type argument while also implementing IABTestingDelegate with T
 * set to AssignmentResult.
 */
abstract class AbstractABTestingDelegate: BaseDelegate<AbstractABTestingDelegate>(),
    IABTestingDelegate<AssignmentResult> {

    /**
     * The return type is non-null, so implementations must return a result or throw.
     */
    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    abstract override fun getAssignment(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult> ?
    ): AssignmentResult

    /**
     * Returns Unit, so any result can only reach the caller through the callback.
     */
    abstract override fun getAssignment(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult> ?,
        callback: ICompletionCallback<AssignmentResult>
    )

    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    abstract override fun getAssignments(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult> ?
    ): List<AssignmentResult>

    abstract override fun getAssignments(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult> ?,
        callback: ICompletionCallback<List<AssignmentResult>>
    )

    abstract override fun trackUserData(map: Map<String, Any>): Boolean

}
