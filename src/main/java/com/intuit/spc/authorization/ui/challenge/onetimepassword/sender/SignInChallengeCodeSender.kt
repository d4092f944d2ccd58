package com.intuit.spc.authorization.ui.challenge.onetimepassword.sender

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType
import kotlinx.parcelize.Parcelize

/**
 * Asks the server to send the code of a sign-in challenge (SMS, voice, e-mail) of the current auth context; for
 * phone proofing, to [phoneNumber].
 */
@Parcelize
class SignInChallengeCodeSender(
    val confirmationCodeEntryType: ConfirmationCodeEntryType,
    val phoneNumber: String?,
    val useClientCredentials: Boolean
) : OneTimePasswordSender {
    override suspend fun sendOneTimePassword(authClient: AuthorizationClient): SendOneTimePasswordResult {
        val codeLength = authClient.sendSignInChallengeCode(confirmationCodeEntryType.challengeType, phoneNumber, useClientCredentials)
        // A length of 0 or less keeps the current one, so the default of 6 stays unless the server
        // reports a length.
        if (codeLength > 0) {
            confirmationCodeEntryType.confirmationCodeLength = codeLength
        }
        // Writes into the passed-in entry type, so its other holders see the new length too.
        return SendOneTimePasswordResult(confirmationCodeEntryType, confirmationCodeEntryType.confirmationCodeLength)
    }
}
