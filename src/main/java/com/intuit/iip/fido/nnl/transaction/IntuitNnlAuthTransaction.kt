/*
 * Runs a two-step UAF sign-in against the access service and turns its result into stored user
 * tokens. init first gets a client-credentials access token, keeps it in accessToken, and uses it
 * to post the auth-init request. finish reuses that same token, so init must be called first on
 * the same instance. If finish gets an authorization code back, it exchanges the code for tokens,
 * stores them, binds a realm when one is given and records the sign-in time.
 */
package com.intuit.iip.fido.nnl.transaction

import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.awaitWithPossibleCaptcha
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithAuthorizationCode
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.security.addSignInDateTime
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext
import java.util.Date

internal class IntuitNnlAuthTransaction(
    private val authClient: AuthorizationClient,
    private val accessService: AccessService,
    private val authorizationService: AuthorizationService,
    private val clientAuthorization: String,
    private val clientId: String,
    private val realmId: String?,
    private val userContextRealmId: String?,
    private val fidoAuthenticatorType: FidoAuthenticatorType,
    private val userIdPseudonym: String
) : INnlInitFinishTransaction {
    /**
     * Set only by init and read by finish, which makes the order of the two calls matter.
     */
    private var accessToken: String? = null

    override suspend fun init(message: String): String {
        val clientAccessTokenResponse = this.authorizationService
            .requestAccessTokenWithClientCredentials(this.clientAuthorization)
            .await()

        this.accessToken = clientAccessTokenResponse.accessToken

        // The request carries the pseudonym, a code request for this client id, the policy name
        // for the authenticator type and the caller's message. The server's reply message is
        // returned to the caller.
        val initResponse = accessService.uafAuthInit(
            AccessService.UafAuthRequest(
                userIdPseudonym = userIdPseudonym,
                oAuth2CodeRequest = OAuth2CodeRequest(clientId, null),
                policy = fidoAuthenticatorType.nnlPolicy,
                message = message
            ),
            "Bearer ${this.accessToken}"
        ).await()

        return initResponse.message
    }

    override suspend fun finish(message: String) {
        val authorizationResponse = this.accessService.uafAuthFinish(
            AccessService.UafAuthRequest(
                userIdPseudonym = this.userIdPseudonym,
                oAuth2CodeRequest = OAuth2CodeRequest(this.clientId, null),
                policy = this.fidoAuthenticatorType.nnlPolicy,
                message = message
            ),
            "Bearer ${this.accessToken}"
        ).awaitWithPossibleCaptcha(CaptchaCallingContext.FIDO_AUTH)

        // Nothing more happens when the response has no code response or no authorization code.
        authorizationResponse.oAuth2CodeResponse?.authorizationCode?.let { authorizationCode ->
            val tokenResponse = authClient.httpClient.requestAccessTokenWithAuthorizationCode(
                authorizationCode = authorizationCode,
                redirectUri = authClient.configurationUtil.redirectUrl
            )

            authClient.storeAccessAndRefreshTokens(tokenResponse, false)
            // A realm is bound when realmId is non-blank, or else when userContextRealmId is
            // non-blank. For example, a null realmId with userContextRealmId set still triggers a
            // bind, and when both are blank no bind happens.
            if (realmId.isNullOrBlank()) {
                if (!userContextRealmId.isNullOrBlank()) {
                    authClient.bindToRealmAsync(realmId = realmId, ticketContextRealmId = userContextRealmId, requestConfiguration = null)
                }
            } else {
                authClient.bindToRealmAsync(realmId = realmId, ticketContextRealmId = userContextRealmId, requestConfiguration = null)
            }

            /**
             * Store sign in date and time in secure data
             */
            authClient.secureData.transactionAsync {
                // The sign-in time is written inside a secure-data transaction.
                addSignInDateTime(Date())
            }
        }
    }
}
