/*
 * Declares the Retrofit endpoints used to get OAuth2 codes, together with the Gson request and
 * response classes each one sends or reads. There is a hydration-URL lookup, a general
 * evaluate-auth call, a two-step UAF exchange and a policy compliance check. Each method returns
 * an ErrorHandlingCall of its response type. The project annotations on each method mark
 * risk-profiling and authorization needs and list the AuthChallenge values that call accepts. The
 * UAF init and finish calls take the same UafAuthRequest and differ only in the operation query
 * value and in their response classes.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.AcceptedAuthChallenges
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.AuthorizationRequired
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilerCallingContext
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilingRequired
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilingRequiredWithTimeMeasurement
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeResponse
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption

import java.net.URL

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AccessService {

    /**
     * Gson writes targetUrl using its URL type adapter, so the JSON carries the URL's string form.
     */
    class GetHydrationUrlRequest(
        @SerializedName("targetUrl")
        val targetUrl: URL,
        @SerializedName("realmId")
        val realmId: String
    )

    /**
     * The path starts with "/", so Retrofit resolves it against the base URL's host and drops any
     * path the base URL has.
     */
    @RiskProfilingRequiredWithTimeMeasurement(riskProfilerCallingContext = RiskProfilerCallingContext.HYDRATION_URL)
    @AuthorizationRequired
    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    @POST("/v2/oauth2codes/hydration_url")
    fun getHydrationUrl(@Body request: GetHydrationUrlRequest): ErrorHandlingCall<GetHydrationUrlResponse>

    class GetHydrationUrlResponse(
        @SerializedName("url")
        val url: URL
    )

    /**
     * targetAal and policies are nullable here, so either can be sent as null, while
     * oAuth2CodeRequest is always expected.
     */
    class EvaluateAuthRequest(
        @SerializedName("targetAAL")
        val targetAal: String?,
        @SerializedName("policies")
        val policies: List<Policy>?,
        @SerializedName("oauth2CodeRequest")
        val oAuth2CodeRequest: OAuth2CodeRequest
    )

    /**
     * Only action is non-null in the Kotlin type; the code response, challenge list and attributes
     * are all optional.
     */
    class EvaluateAuthResponse(
        @SerializedName("action")
        val action: String,
        @SerializedName("authContextId")
        val authContextId: String?,
        @SerializedName("oauth2CodeResponse")
        val oAuth2CodeResponse: OAuth2CodeResponse?,
        @SerializedName("challenge")
        val challenges: List<ChallengeOption>? = null,
        @SerializedName("attributes")
        val attributes: List<EvaluateAuthAttribute>? = null
    )

    /**
     * Each attribute is a flat key/value string pair taken from the response's attributes array.
     */
    class EvaluateAuthAttribute(
        @SerializedName("key")
        val key: String,
        @SerializedName("value")
        val value: String
    )

    @RiskProfilingRequired
    @AcceptedAuthChallenges(AuthChallenge.SMS_OTP, AuthChallenge.VOICE_OTP, AuthChallenge.EMAIL_OTP, AuthChallenge.TIME_BASED_OTP,
        AuthChallenge.PASSWORD, AuthChallenge.PASSWORD_RESET, AuthChallenge.COLLECT_PASSWORD,
        AuthChallenge.COLLECT_RECOVERY_PHONE, AuthChallenge.COLLECT_CONFIRM_RECOVERY_PHONE, AuthChallenge.COLLECT_RECOVERY_EMAIL_OR_PHONE,
        AuthChallenge.POST_AUTH_CHALLENGES, AuthChallenge.CONSENT_7216_TY18,
        AuthChallenge.USERNAME_RESET, AuthChallenge.SELECT_ACCOUNT, AuthChallenge.AR_OOW_KBA,
        AuthChallenge.CAPTCHA, AuthChallenge.CARE
        )
    /**
     * This path has no leading "/", so Retrofit appends it to the base URL's path instead of
     * replacing it.
     */
    @POST("v2/oauth2codes/evaluate_auth")
    fun evaluateAuth(
        @Body request: EvaluateAuthRequest,
        @Header("Authorization") authorizationHeader: String,
        @Header("intuit_auth_context_id") authContextId: String? = null
    ): ErrorHandlingCall<EvaluateAuthResponse>

    /**
     * The username key in the JSON is filled from userIdPseudonym, so the property name and wire
     * name differ.
     */
    class UafAuthRequest(
        @SerializedName("username")
        val userIdPseudonym: String,
        @SerializedName("oauth2CodeRequest")
        val oAuth2CodeRequest: OAuth2CodeRequest,
        @SerializedName("policy")
        val policy: String,
        @SerializedName("message")
        val message: String
    ) {
        // This field is declared in the class body rather than the constructor and has a fixed
        // value, so every request carries the same version string.
        @SerializedName("version")
        val version = "intuit_uaf_1.0"
        @SerializedName("vendor")
        val vendor = "nnl"
    }

    class UafAuthInitResponse(
        @SerializedName("version")
        val version: String,
        @SerializedName("message")
        val message: String
    )

    /**
     * The operation query string is fixed in the path, so this call and uafAuthFinish hit the same
     * endpoint and only the query value differs.
     */
    @RiskProfilingRequired
    @POST("/v2/oauth2codes/uaf_auth?operation=init_auth")
    fun uafAuthInit(@Body request: UafAuthRequest, @Header("Authorization") authorizationHeader: String): ErrorHandlingCall<UafAuthInitResponse>

    /**
     * Like the init response this carries version and message, and it also adds action, an
     * optional challenge list and an optional OAuth2 code response.
     */
    class UafAuthFinishResponse(
        @SerializedName("oauth2CodeResponse")
        val oAuth2CodeResponse: OAuth2CodeResponse?,
        @SerializedName("action")
        val action: String,
        @SerializedName("challenge")
        val challenges: List<ChallengeOption>? = null,
        @SerializedName("version")
        val version: String,
        @SerializedName("message")
        val message: String
    )

    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    @RiskProfilingRequired
    @POST("/v2/oauth2codes/uaf_auth?operation=finish_auth")
    fun uafAuthFinish(@Body request: UafAuthRequest, @Header("Authorization") authorizationHeader: String): ErrorHandlingCall<UafAuthFinishResponse>

    /**
     * Here targetAal is an Int?, whereas EvaluateAuthRequest sends the same JSON key as a String?,
     * and policies is required.
     */
    class CheckAuthComplianceRequest(
        @SerializedName("targetAAL")
        val targetAal: Int?,
        @SerializedName("policies")
        val policies: List<Policy>
    )

    /**
     * The JSON key compliant is mapped to the Kotlin property isCompliant.
     */
    class CheckAuthComplianceResponse(
        @SerializedName("compliant")
        val isCompliant: Boolean
    )

    @RiskProfilingRequired
    @AuthorizationRequired
    @POST("v1/policies/verify_auth")
    fun checkAuthCompliance(@Body request: CheckAuthComplianceRequest): ErrorHandlingCall<CheckAuthComplianceResponse>
}
