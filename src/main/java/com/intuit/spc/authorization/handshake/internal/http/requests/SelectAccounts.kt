package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.ius.UserExtInfo

/**
 * Selects a list of user accounts for the active auth context id.
 *
 * @return The list of [UserExtInfo].
 */
suspend fun HttpClient.selectAccounts(): List<UserExtInfo> {
    // A fresh client-credentials token is requested on each call and sent as a bearer header.
    val accessToken = requestAccessTokenWithClientCredentials().accessToken
    val bearerAccessToken = "Bearer $accessToken"

    // The auth context id must be set, otherwise this throws.
    val authContextId = authProvider.authContextId!!
    val response = accountsService.selectAccountsWithAuthenticationContext(bearerAccessToken, authContextId).await()
    // A missing user list comes back as an empty list, never null.
    return response.userExtInfoList ?: emptyList()
}
