package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.AuthorizationClientContext
import com.intuit.spc.authorization.handshake.internal.http.HttpClient

/**
 * Activates and saves a client to be used in future client credentials authorization requests.
 *
 * This operation will be performed using the app token.
 */
suspend fun HttpClient.activateClient() {
    // The client context is created before activation because the activate request sends its text;
    // an already saved context is reused.
    val clientContext = AuthorizationClientContext.generateAndSaveIfNeeded(context)
    val activateResponse = authorizationService.activateClient(
        appToken = authProvider.appToken,
        clientContext = clientContext.clientContextText
    ).await()
    // Saving the returned id and secret enables later client credentials token requests.
    authProvider.saveClientIdAndSecret(activateResponse.clientId, activateResponse.clientSecret)
}
