/*
 * Carries one A/B test assignment as reassignable AssignmentResult properties, where only
 * experimentName and payload may be null.
 */
package com.intuit.intuitappshelllib.ixp

import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult

class DefaultAssignmentResult(
	override var experimentId: Int,
	override var experimentName: String?,
	override var experimentVersion: Int,
	override var treatmentId: Int,
	override var treatmentName: String,
	override var payload: String?
) : AssignmentResult
