/*
 * Declares Retrofit interfaces for token grants, account operations and challenge handling, along
 * with the Gson request and response bodies they use. Every method returns ErrorHandlingCall, so
 * the adapter factory reads its annotations (bearer authorization, risk profiling, accepted
 * challenges) once when the service is built. Methods marked AuthorizationRequired take no
 * Authorization parameter. signUp, verifyChallenge, sendChallengeCode and both token grants
 * receive an Authorization header value from the caller instead.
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
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Token grants of the authorization server used by the client itself: password sign-in and refresh.
 */
interface TokenService {
    /**
     * Enables risk profiling with SIGN_IN time measurement and accepts only CAPTCHA as a
     * challenge. Retrofit omits the captcha header when captchaToken is null, so the first attempt
     * can pass null. Kotlin callers may leave grantType at "password".
     */
    @RiskProfilingRequiredWithTimeMeasurement(riskProfilerCallingContext = RiskProfilerCallingContext.SIGN_IN)
    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    @FormUrlEncoded
    @POST("oauth2/v1/tokens/bearer")
    fun requestAccessTokenWithPassword(
        @Header("Authorization") clientAuthorization: String,
        @Header("intuit_captcha_response") captchaToken: String?,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("scope") scope: String,
        @Field("grant_type") grantType: String = "password"
    ): ErrorHandlingCall<AuthorizationService.AccessAndRefreshTokenResponse>

    /**
     * Uses the same endpoint as the password grant, but carries no annotations, so it has no risk
     * profiling and an empty challenge list. grantType defaults to "refresh_token".
     */
    @FormUrlEncoded
    @POST("oauth2/v1/tokens/bearer")
    fun refreshAccessToken(
        @Header("Authorization") clientAuthorization: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): ErrorHandlingCall<AuthorizationService.AccessAndRefreshTokenResponse>
}

/**
 * Account operations of the identity server used by the client itself.
 */
interface IdentityAccountsService {
    /**
     * JSON body of the sign-up call, with each SerializedName string as the wire key. Every field
     * may be null.
     */
    class SignUpRequest(
        @SerializedName("username") val username: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("password") val password: String?,
        @SerializedName("phone") val phone: String?,
        @SerializedName("postalCode") val postalCode: String?,
        @SerializedName("country") val country: String?,
        @SerializedName("securityQuestion") val securityQuestion: String?,
        @SerializedName("securityAnswer") val securityAnswer: String?
    )

    /**
     * Gson fills fields reflectively, so username can still be null at runtime if the server omits
     * it, despite its non-null Kotlin type.
     */
    class SignUpResponse(
        @SerializedName("username") val username: String,
        @SerializedName("userIdPseudonym") val userIdPseudonym: String?
    )

    /**
     * Uses risk profiling and accepts CAPTCHA. With no AuthorizationRequired annotation, the
     * caller builds the Authorization header value itself.
     */
    @RiskProfilingRequired
    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    @POST("v1/users")
    fun signUp(
        @Body request: SignUpRequest,
        @Header("Authorization") authorizationHeader: String,
        @Header("intuit_captcha_response") captchaToken: String?
    ): ErrorHandlingCall<SignUpResponse>

    /**
     * Body with the single `userId` key.
     */
    class BestAccountRequest(@SerializedName("userId") val userId: String)

    /**
     * suggestedEmail is nullable when the server returns none.
     */
    class BestAccountResponse(@SerializedName("suggestedEmail") val suggestedEmail: String?)

    /**
     * Has no annotations, so every adapter flag is false and its challenge list is empty.
     */
    @POST("v1/users/best_account")
    fun checkBestAccount(@Body request: BestAccountRequest): ErrorHandlingCall<BestAccountResponse>

    /**
     * challengeType and challengeResponse may both be null when no challenge answer goes with the
     * new password.
     */
    class UpdatePasswordRequest(
        @SerializedName("password") val password: String,
        @SerializedName("challengeType") val challengeType: String?,
        @SerializedName("challengeResponse") val challengeResponse: String?
    )

    /**
     * Sends the bearer token and risk profiling. The Unit body means the call reports only success
     * or failure.
     */
    @AuthorizationRequired
    @RiskProfilingRequired
    @POST("v1/users/me/password")
    fun updatePassword(@Body request: UpdatePasswordRequest): ErrorHandlingCall<Unit>

    /**
     * offered is a non-null list and requireChallenge a primitive, so both always reach the JSON.
     * The other fields are nullable.
     */
    class RecordContactInfoStatusRequest(
        @SerializedName("action") val action: String,
        @SerializedName("token") val token: String?,
        @SerializedName("subjectId") val subjectId: String?,
        @SerializedName("loginId") val loginId: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("phoneNumber") val phoneNumber: String?,
        @SerializedName("currentPassword") val currentPassword: String?,
        @SerializedName("offered") val offered: List<String>,
        @SerializedName("requireChallenge") val requireChallenge: Boolean
    )

    /**
     * Authorized call without risk profiling; the Unit result means no response body is read.
     */
    @AuthorizationRequired
    @POST("v1/users/me/record_contact_info_status")
    fun recordContactInfoStatus(@Body request: RecordContactInfoStatusRequest): ErrorHandlingCall<Unit>

    /**
     * Personal details for identity proofing questions, all nullable.
     */
    class IdentityProofingQuestionsRequest(
        @SerializedName("firstName") val firstName: String?,
        @SerializedName("lastName") val lastName: String?,
        @SerializedName("birthdate") val birthdate: String?,
        @SerializedName("socialSecurityNumber") val socialSecurityNumber: String?,
        @SerializedName("address1") val address1: String?,
        @SerializedName("city") val city: String?,
        @SerializedName("state") val state: String?,
        @SerializedName("postalCode") val postalCode: String?
    )

    /**
     * Requires a bearer token and risk profiling, and returns the question set directly as the
     * body type.
     */
    @AuthorizationRequired
    @RiskProfilingRequired
    @POST("v1/identity_proofing/questions")
    fun requestIdentityProofingQuestions(@Body request: IdentityProofingQuestionsRequest): ErrorHandlingCall<IdentityProofingQuestionAnswerSet>

    /**
     * The Kotlin name questionId is sent under the wire key "id".
     */
    class IdentityProofingAnswer(@SerializedName("id") val questionId: String, @SerializedName("answer") val answer: String?)

    /**
     * Wraps the answers in a JSON object under the "answers" key.
     */
    class IdentityProofingAnswersRequest(@SerializedName("answers") val answers: List<IdentityProofingAnswer>)

    /**
     * Both flags are primitives and read false when absent from the JSON.
     */
    class IdentityProofingAnswersResponse(@SerializedName("passed") val passed: Boolean, @SerializedName("requiresEvaluation") val requiresEvaluation: Boolean)

    /**
     * Requires a bearer token and risk profiling, like the question request.
     */
    @AuthorizationRequired
    @RiskProfilingRequired
    @POST("v1/identity_proofing/answers")
    fun verifyIdentityProofingAnswers(@Body request: IdentityProofingAnswersRequest): ErrorHandlingCall<IdentityProofingAnswersResponse>

    /**
     * ticketContextRealmId travels in the body and may be null, while the realm id itself goes in
     * the URL path.
     */
    class BindToRealmRequest(@SerializedName("ticketContextRealmId") val ticketContextRealmId: String?)

    /**
     * realmId replaces `{realm_id}` in the path, and Retrofit URL-encodes it.
     */
    @AuthorizationRequired
    @POST("v1/realms/{realm_id}/bind")
    fun bindToRealm(@Path("realm_id") realmId: String, @Body request: BindToRealmRequest): ErrorHandlingCall<Unit>
}

/**
 * Verifies an answer to a challenge of the current auth context (after evaluate_auth asked for it).
 */
interface ChallengeService {
    /**
     * code is nullable, so a challenge can be verified without one.
     */
    class VerifyChallengeRequest(
        @SerializedName("challengeType") val challengeType: String,
        @SerializedName("code") val code: String?
    )

    /**
     * Uses risk profiling without bearer authorization. The caller passes both headers, and a null
     * authContextId leaves out the `intuit_auth_context_id` header.
     */
    @RiskProfilingRequired
    @POST("v2/oauth2codes/verify_challenge")
    fun verifyChallenge(
        @Body request: VerifyChallengeRequest,
        @Header("Authorization") authorizationHeader: String,
        @Header("intuit_auth_context_id") authContextId: String?
    ): ErrorHandlingCall<Unit>

    /**
     * phoneNumber and androidSmsHash are optional beside the required challengeType.
     */
    class SendChallengeCodeRequest(
        @SerializedName("challengeType") val challengeType: String,
        @SerializedName("phoneNumber") val phoneNumber: String?,
        @SerializedName("androidSmsHash") val androidSmsHash: String?
    )

    /**
     * Reuses ChallengeOption.TokenFormat, which gives the expected code's minimum length. The
     * value is null if the server omits it.
     */
    class SendChallengeCodeResponse(@SerializedName("tokenFormat") val tokenFormat: ChallengeOption.TokenFormat?)

    /**
     * Takes the same header pair and risk profiling as verifyChallenge.
     */
    @RiskProfilingRequired
    @POST("v2/oauth2codes/send_challenge_code")
    fun sendChallengeCode(
        @Body request: SendChallengeCodeRequest,
        @Header("Authorization") authorizationHeader: String,
        @Header("intuit_auth_context_id") authContextId: String?
    ): ErrorHandlingCall<SendChallengeCodeResponse>
}
