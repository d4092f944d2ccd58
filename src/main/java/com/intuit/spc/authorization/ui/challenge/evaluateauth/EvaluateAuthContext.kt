/*
 * Where auth evaluation runs: sign-in, identifier-first sign-in or step-up.
 */
package com.intuit.spc.authorization.ui.challenge.evaluateauth

enum class EvaluateAuthContext {
    SIGN_IN,
    IDENTIFIER_FIRST_SIGN_IN,
    STEP_UP
}
