/*
 * Holds the two outcomes of evaluateAuth: the user passed, or a challenge is required along with
 * the options to offer. Both carry the user identifiers read from the response. Both are
 * Parcelable, so they can travel in Android bundles and intents.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import android.os.Parcelable

import com.intuit.spc.authorization.handshake.internal.http.data.UserIdentifierInfo
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import kotlinx.android.parcel.Parcelize

sealed class EvaluateAuthResult : Parcelable {

    abstract val userIdentifierInfo: UserIdentifierInfo

    @Parcelize
    data class Passed(
        override val userIdentifierInfo: UserIdentifierInfo
    ) : EvaluateAuthResult()

    @Parcelize
    data class ChallengeRequired(
        val challengeOptions: List<ChallengeOption>,
        override val userIdentifierInfo: UserIdentifierInfo
    ) : EvaluateAuthResult()
}
