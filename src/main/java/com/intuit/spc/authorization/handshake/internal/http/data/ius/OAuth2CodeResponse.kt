/*
 * Gson model of an authorization-code reply holding an optional error, its description and the
 * code.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class OAuth2CodeResponse(
    @SerializedName("error")
    val error: OAuth2Error?,
    @SerializedName("errorDescription")
    val errorDescription: String?,
    @SerializedName("code")
    val authorizationCode: String?
)
