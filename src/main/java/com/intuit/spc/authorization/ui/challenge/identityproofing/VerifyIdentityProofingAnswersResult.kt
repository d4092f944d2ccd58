/*
 * Successful verification outcomes: answers passed outright, or passed but needing further
 * evaluation.
 */
package com.intuit.spc.authorization.ui.challenge.identityproofing

sealed class VerifyIdentityProofingAnswersResult {
    object Passed: VerifyIdentityProofingAnswersResult()
    object RequiresEvaluation: VerifyIdentityProofingAnswersResult()
}
