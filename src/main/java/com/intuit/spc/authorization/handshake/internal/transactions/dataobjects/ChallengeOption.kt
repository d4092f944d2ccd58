/*
 * Describes one challenge option that Gson reads from the server. The same object can be written
 * as a Parcelable via Parcelize or through Java serialization. Options nest through
 * accompaniedChallenges, and the token format gives the minimum code length.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/**
 * One challenge the server offers (from evaluate_auth / select account).
 */
@Parcelize
class ChallengeOption(
    @SerializedName("type")
    val type: AuthChallenge? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("country")
    val country: String? = null,
    @SerializedName("primary")
    val primary: Boolean = false,
    @SerializedName("tokenFormat")
    val tokenFormat: TokenFormat? = null,
    @SerializedName("accompaniedChallenges")
    val accompaniedChallenges: List<ChallengeOption>? = null,
    @SerializedName("gracePeriodMillis")
    val gracePeriodMillis: Long? = null
) : Parcelable, Serializable {

    /**
     * TokenFormat implements both Parcelable and Serializable, so the enclosing option can be
     * written either way.
     */
    @Parcelize
    class TokenFormat(
        @SerializedName("minLength")
        val minLength: Int
    ) : Parcelable, Serializable
}
