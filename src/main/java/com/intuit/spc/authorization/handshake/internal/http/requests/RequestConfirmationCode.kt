package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * Requests a confirmation code.
 *
 * @param challengeType The type of MFA challenge for which to send a confirmation code.
 * @return The minimum length of the confirmation code.
 */
suspend fun HttpClient.requestConfirmationCode(challengeType: BaseMFATransaction.ChallengeType): Int {
    // The challenge type is sent by its enum name, so renaming a ChallengeType constant changes
    // the request value; the app hash from the auth provider goes along with it.
    val response = accountsService.requestConfirmationCode(AccountsService.RequestConfirmationCodeRequest(challengeType.name, authProvider.smsAppHash)).await()
    return response.tokenFormat.minLength
}
