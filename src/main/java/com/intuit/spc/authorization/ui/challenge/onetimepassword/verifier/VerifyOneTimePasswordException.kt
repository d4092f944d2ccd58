/*
 * Carries a title and an error action along with the message and an optional cause.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

class VerifyOneTimePasswordException(
    val title: String,
    val errorAction: VerifyOneTimePasswordErrorAction,
    message: String?,
    cause: Exception? = null
) : Exception(message, cause)
