/*
 * Declares Retrofit calls for OAuth2 client activation, bearer-token requests and token
 * revocation, each sent as a form-URL-encoded POST that returns an ErrorHandlingCall. Both token
 * requests post to the same endpoint and differ only in grant_type and in which Gson-mapped
 * response class is read.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthorizationService {

    /**
     * Fields marked encoded = true are written to the form as given, so the caller must pass
     * values that are already URL-encoded. A raw & or = would otherwise split the field.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/clients")
    fun activateClient(
        @Field("x_app_token", encoded = true) appToken: String,
        @Field("x_client_context", encoded = true) clientContext: String
    ): ErrorHandlingCall<ActivateClientResponse>

    @FormUrlEncoded
    @POST("oauth2/v1/tokens/bearer")
    fun requestAccessTokenWithAuthorizationCode(
        @Header("Authorization") clientAuthorization: String,
        @Field("code", encoded = true) authorizationCode: String,
        @Field("redirect_uri", encoded = true) redirectUri: String,
        @Field("grant_type", encoded = true) grantType: String = "authorization_code"
    ): ErrorHandlingCall<AccessAndRefreshTokenResponse>

    /**
     * A client credentials grant maps to AccessTokenResponse, which has no refresh-token fields.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/tokens/bearer")
    fun requestAccessTokenWithClientCredentials(
        @Header("Authorization") clientAuthorization: String,
        @Field("grant_type", encoded = true) grantType: String = "client_credentials"
    ): ErrorHandlingCall<AccessTokenResponse>

    /**
     * The token field lacks encoded = true, so Retrofit URL-encodes it itself, unlike the fields
     * of the other three calls.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/tokens/revoke")
    fun revokeToken(
        @Header("Authorization") clientAuthorization: String,
        @Field("token") token: String
    ): ErrorHandlingCall<Unit>

    class ActivateClientResponse(
        @SerializedName("client_id") val clientId: String,
        @SerializedName("client_secret") val clientSecret: String
    )

    /**
     * The refresh token, its expiry and the scope are nullable and may be absent. Under OAuth2,
     * expires_in is a lifetime in seconds.
     */
    class AccessAndRefreshTokenResponse(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("token_type") val tokenType: String,
        @SerializedName("expires_in") val expiresIn: Long,
        @SerializedName("refresh_token") val refreshToken: String?,
        @SerializedName("x_refresh_token_expires_in") val refreshTokenExpiresIn: Long?,
        @SerializedName("scope") val scope: String?
    )

    class AccessTokenResponse(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("token_type") val tokenType: String,
        @SerializedName("expires_in") val expiresIn: Long
    )
}
