/*
 * Defines a parcelable check of an entered one-time password for a given challenge type. It
 * reports its outcome as a VerifyOneTimePasswordResult, either Passed or RequiresEvaluation.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

import android.os.Parcelable

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

interface OneTimePasswordVerifier : Parcelable {

    suspend fun verifyOneTimePassword(
        authClient: AuthorizationClient,
        oneTimePassword: String,
        challengeType: BaseMFATransaction.ChallengeType
    ): VerifyOneTimePasswordResult
}
