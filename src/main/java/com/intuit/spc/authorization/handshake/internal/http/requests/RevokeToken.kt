package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient

/**
 * Revokes the supplied token.
 *
 * @param token The token to revoke.
 */
suspend fun HttpClient.revokeToken(token: String) {
    // The client id and secret must both be set; if either is null this throws before any request
    // is sent.
    val clientBasicAuthorizationHeaderValue = HttpClient.getClientBasicAuthorizationHeaderValue(authProvider.clientId!!, authProvider.clientSecret!!)
    authorizationService.revokeToken(clientBasicAuthorizationHeaderValue, token).await()
}
