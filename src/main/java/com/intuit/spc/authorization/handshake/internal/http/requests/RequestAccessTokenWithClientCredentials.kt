/*
 * Obtains an access token through the client credentials grant, activating the client first when
 * the auth provider reports that activation is required. A plain-function form is also offered for
 * callers that don't use extension syntax.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService

/**
 * Gets an app access token with the client credentials grant, activating the client first if needed.
 */
suspend fun HttpClient.requestAccessTokenWithClientCredentials(): AuthorizationService.AccessTokenResponse {
    // Activation is awaited before the token request, which reads clientId and clientSecret below.
    if (authProvider.isActivationRequired) {
        activateClient()
    }
    // The `!!` operators throw NullPointerException if either credential is still null at this
    // point.
    return authorizationService.requestAccessTokenWithClientCredentials(
        HttpClient.getClientBasicAuthorizationHeaderValue(authProvider.clientId!!, authProvider.clientSecret!!)
    ).await()
}

/**
 * `JvmName` gives this wrapper a distinct JVM name, because its JVM signature would otherwise
 * clash with the extension function above.
 */
@JvmName("requestAccessTokenWithClientCredentialsFor")
suspend fun requestAccessTokenWithClientCredentials(httpClient: HttpClient): AuthorizationService.AccessTokenResponse =
    httpClient.requestAccessTokenWithClientCredentials()
