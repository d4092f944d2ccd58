package com.intuit.iip.fido.nnl.transaction

import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.HttpClient

/**
 * Builds the server transactions over the authorization client's HTTP services.
 */
class IntuitNnlTransactionFactory(private val authClient: AuthorizationClient) : INnlTransactionFactory {

    /**
     * Registration needs only the auth provider and the accounts service of the shared HTTP
     * client.
     */
    override fun createRegTransaction(authenticator: FidoAuthenticatorType): INnlInitFinishTransaction =
        IntuitNnlRegTransaction(authClient.httpClient.authProvider, authClient.httpClient.accountsService, authenticator)

    /**
     * The client credentials of the activated app client authorize the init and finish calls;
     * the pseudonym is the one stored when the authenticator was registered.
     */
    override fun createAuthTransaction(authenticator: FidoAuthenticatorType): INnlInitFinishTransaction {
        val httpClient = authClient.httpClient
        val authProvider = httpClient.authProvider
        return IntuitNnlAuthTransaction(
            authClient,
            httpClient.accessService,
            httpClient.authorizationService,
            HttpClient.getClientBasicAuthorizationHeaderValue(authProvider.clientId.orEmpty(), authProvider.clientSecret.orEmpty()),
            authProvider.clientId.orEmpty(),
            authClient.secureData.realmId,
            authClient.secureData.userContextRealmId,
            authenticator,
            authClient.secureData.userIdPseudonym.orEmpty()
        )
    }

    /**
     * Unlike the other transactions, the authenticator here may be null.
     */
    override fun createDeregTransaction(authenticator: FidoAuthenticatorType?): INnlDeregTransaction =
        IntuitNnlDeregTransaction(authClient, authClient.httpClient.accountsService, authenticator)

    /**
     * Local deregistration gets no server service, only the client.
     */
    override fun createLocalDeregTransaction(): INnlLocalDeregTransaction =
        IntuitNnlLocalDeregTransaction(authClient)
}
