/*
 * Next step after a failed code check: sign in again, or go back to the options list.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

enum class VerifyOneTimePasswordErrorAction {
    SIGN_IN_AGAIN,
    RETURN_TO_CHALLENGE_OPTIONS_LIST
}
