@file:JvmName("ValidateEmail")

package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService

/**
 * Sends an HTTP request to validate availability and rules for an email address to be used to create a user
 * account
 *
 * @param emailAddress The email address to be validated for availability and rules to be used in user creation
 * @param accessToken The access token to authorize with; when null, one is requested with client credentials
 * @return The validation result evaluating the specified email address
 */
suspend fun HttpClient.validateEmail(
    emailAddress: String?,
    accessToken: String? = null
): AccountsService.ValidateEmailResult {

    // With no accessToken given, a client-credentials token is requested first, costing an extra
    // call; only the first entry of the result list is returned, and an empty list throws
    // NoSuchElementException.
    return accountsService.validateEmail(
        AccountsService.ValidateEmailRequest(emailAddress),
        authorizationHeader = "${"Bearer"} ${accessToken ?: requestAccessTokenWithClientCredentials().accessToken}"
    ).await().validateEmailResultList.first()
}
