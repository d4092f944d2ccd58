/*
 * Maps OAuth 2.0 error codes to constants, with Gson reading each lowercase wire value through its
 * SerializedName.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

/**
 * Gson's enum handling yields null for an error string not listed here.
 */
enum class OAuth2Error {
    @SerializedName("invalid_request") INVALID_REQUEST,
    @SerializedName("unauthorized_client") UNAUTHORIZED_CLIENT,
    @SerializedName("access_denied") ACCESS_DENIED,
    @SerializedName("unsupported_response_type") UNSUPPORTED_RESPONSE_TYPE,
    @SerializedName("invalid_scope") INVALID_SCOPE,
    @SerializedName("server_error") SERVER_ERROR,
    @SerializedName("temporarily_unavailable") TEMPORARILY_UNAVAILABLE
}
