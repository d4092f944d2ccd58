/*
 * Parcelable OTP sender that asks the server for a confirmation code of the given challenge type.
 * It wraps the reported length in an SMS or voice confirmation type, together with the phone
 * number to show.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.sender

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.requests.requestConfirmationCode
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.VoiceConfirmationType
import kotlinx.parcelize.Parcelize

/**
 * Sends a code confirming the signed-in user's phone (after sign-up or a phone update).
 */
@Parcelize
class ConfirmationSender(
    val selectedChallengePhoneNumber: String?,
    val challengeType: BaseMFATransaction.ChallengeType
) : OneTimePasswordSender {
    override suspend fun sendOneTimePassword(authClient: AuthorizationClient): SendOneTimePasswordResult {
        val codeLength = authClient.httpClient.requestConfirmationCode(challengeType)
        // Only VOICE maps to a voice type; every other challenge type falls back to SMS.
        val confirmationType = when (challengeType) {
            BaseMFATransaction.ChallengeType.VOICE -> VoiceConfirmationType()
            else -> SMSConfirmationType()
        }.apply {
            maskedDestination = selectedChallengePhoneNumber
            // The server's length is used as is, even when it is zero. SignInChallengeCodeSender
            // differs here: it keeps the default unless the reported length is positive.
            confirmationCodeLength = codeLength
        }
        return SendOneTimePasswordResult(confirmationType, codeLength)
    }
}
