/*
 * Defines the A/B testing delegate contract as an IDelegate. Each lookup comes as a blocking call
 * that may throw and as a callback variant.
 */
package com.intuit.appshellwidgetinterface.sandbox

import com.intuit.appshellwidgetinterface.abtestdelegate.ABTestingAssignmentException
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult
import com.intuit.appshellwidgetinterface.abtestdelegate.ExperimentFilter
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

/**
 * T types only the filter; results are AssignmentResult whatever T is.
 */
interface IABTestingDelegate<T>: IDelegate {

    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    fun getAssignment(assignmentID: AssignmentID, filter: ExperimentFilter<T>?): AssignmentResult?

    fun getAssignment(assignmentID: AssignmentID, filter: ExperimentFilter<T>?,
                      callback: ICompletionCallback<AssignmentResult>)

    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    fun getAssignments(assignmentID: AssignmentID, filter: ExperimentFilter<T>?): List<AssignmentResult>?

    fun getAssignments(assignmentID: AssignmentID, filter: ExperimentFilter<T>?,
                       callback: ICompletionCallback<List<AssignmentResult>>)

    /**
     * The interface leaves the meaning of the Boolean result to implementations.
     */
    fun trackUserData(map: Map<String, Any>): Boolean
}
