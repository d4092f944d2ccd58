package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService

/**
 * What the HTTP layer needs from the client: tokens, client credentials and the auth context.
 */
interface AuthProvider {
    /** Returns a valid access token, refreshing it when needed. */
    suspend fun checkAuthorization(): String

    val appToken: String
    /**
     * Nullable. requestAccessTokenWithClientCredentials asserts both credentials are non-null
     * after any activation.
     */
    val clientId: String?
    val clientSecret: String?
    val scopes: List<String>?
    var authContextId: String?
    val isActivationRequired: Boolean
    val smsAppHash: String?

    fun saveClientIdAndSecret(clientId: String, clientSecret: String)

    /**
     * The restricted flag is passed through to storage as given.
     */
    fun storeAccessAndRefreshTokens(response: AuthorizationService.AccessAndRefreshTokenResponse, restricted: Boolean)

    fun deleteAllData()

    fun deleteTokenData()

    fun storeFidoRegistration(fidoAuthenticatorType: FidoAuthenticatorType, registrationHandle: String, userIdPseudonym: String)
}
