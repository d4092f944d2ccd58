/*
 * Exchanges an OAuth2 authorization code for access and refresh tokens, first activating the
 * client when the provider requires it. The token request is authorized with an HTTP Basic header
 * built from the client id and secret.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService

suspend fun HttpClient.requestAccessTokenWithAuthorizationCode(
    authorizationCode: String,
    redirectUri: String = "https://auth.example/nativeredirect/v1"
): AuthorizationService.AccessAndRefreshTokenResponse {
    // Activation is awaited before the token call, so the id and secret read below are whatever
    // the provider holds after activation.
    if (authProvider.isActivationRequired) {
        activateClient()
    }
    // Both clientId and clientSecret must be non-null by now, or the !! throws before any request
    // is sent.
    return authorizationService.requestAccessTokenWithAuthorizationCode(
        clientAuthorization = HttpClient.getClientBasicAuthorizationHeaderValue(
            authProvider.clientId!!,
            authProvider.clientSecret!!
        ),
        authorizationCode = authorizationCode,
        redirectUri = redirectUri
    ).await()
}
