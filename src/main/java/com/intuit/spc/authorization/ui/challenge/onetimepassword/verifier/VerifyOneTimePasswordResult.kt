/*
 * Limits verification outcomes to two singletons, so when expressions need no else branch.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

sealed class VerifyOneTimePasswordResult {

    object RequiresEvaluation : VerifyOneTimePasswordResult()

    object Passed : VerifyOneTimePasswordResult()
}
