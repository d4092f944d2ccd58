/*
 * Stateless OTP verifier that posts the challenge type's enum name and the code to the accounts
 * service, then reports Passed.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import kotlinx.parcelize.Parcelize

/**
 * Confirms the signed-in user's phone with the code sent by [com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender].
 */
@Parcelize
class ConfirmationVerifier : OneTimePasswordVerifier {
    override suspend fun verifyOneTimePassword(
        authClient: AuthorizationClient,
        oneTimePassword: String,
        challengeType: BaseMFATransaction.ChallengeType
    ): VerifyOneTimePasswordResult {
        // Passed is returned only when await returns; any exception it throws reaches the caller
        // instead.
        authClient.httpClient.accountsService.verifyConfirmationCode(
            AccountsService.VerifyConfirmationCodeRequest(challengeType.name, oneTimePassword)
        ).await()
        // Unlike SignInChallengeCodeVerifier, this asks for no further evaluation.
        return VerifyOneTimePasswordResult.Passed
    }
}
