/*
 * Gson model of an authorization-code request for a client id and optional scopes.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class OAuth2CodeRequest(
    @SerializedName("clientId")
    val clientId: String,
    @SerializedName("scopes")
    val scopes: List<String>?
) {

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString.
     */
    @SerializedName("redirectUri")
    val redirectUri = "https://oauth2.service.example/nativeredirect/v1"

}
