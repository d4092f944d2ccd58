/*
 * Declares, as a Retrofit interface, the account, consent, confirmation-code and UAF registration
 * calls. Each returns an ErrorHandlingCall of a response class nested below, or of Unit when only
 * the outcome matters. Request and response classes map Kotlin properties to JSON keys with Gson
 * SerializedName, so a property can be renamed freely but the key strings must match the server.
 * Every method not marked AuthorizationRequired takes an explicit Authorization header argument,
 * and none of the marked ones do.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.dto.MergeCandidateIdentifier
import com.intuit.spc.authorization.handshake.internal.http.AcceptedAuthChallenges
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.AuthorizationRequired
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilingRequired
import com.intuit.spc.authorization.handshake.internal.http.data.ius.User
import com.intuit.spc.authorization.handshake.internal.http.data.ius.UserConsent
import com.intuit.spc.authorization.handshake.internal.http.data.ius.UserExtInfo
import com.intuit.spc.authorization.handshake.internal.http.responses.validate.EmailStatusType
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AccountsService {
    @AuthorizationRequired
    @RiskProfilingRequired
    @GET("v1/users/me/merge_candidates")
    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    fun retrieveMergeCandidates():
            ErrorHandlingCall<RetrieveMergeCandidatesResponse>

    /**
     * The caller supplies the Authorization header value verbatim, and the body is a single,
     * possibly null, address serialized under the key address.
     */
    @POST("v1/validation/emails/validate")
    fun validateEmail(
        @Body emailRequest: ValidateEmailRequest,
        @Header("Authorization") authorizationHeader: String
    ): ErrorHandlingCall<ValidateEmailResponse>

    /**
     * The fixed fields=none query stays in the path and Retrofit appends the phone query after it,
     * so phone 5551234 gives v1/users?fields=none&phone=5551234. Retrofit URL-encodes the number,
     * so a leading + is sent as %2B.
     */
    @RiskProfilingRequired
    @GET("v1/users?fields=none")
    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    fun checkAccountAvailabilityForPhoneNumber(
        @Header("Authorization") authorizationHeader: String,
        @Query("phone") phoneNumber: String
    ): ErrorHandlingCall<Unit>

    /**
     * Sends the auth context id as its own header alongside Authorization, and both are non-null
     * strings.
     */
    @GET("v1/users/me/select_accounts")
    fun selectAccountsWithAuthenticationContext(
        @Header("Authorization") authorizationHeader: String,
        @Header("intuit_auth_context_id") authContextId: String
    ): ErrorHandlingCall<SelectAccountsResponse>

    /**
     * The challenge-accept header is nullable, and Retrofit leaves out a header whose argument is
     * null, so passing null sends no such header.
     */
    @AuthorizationRequired
    @POST("v1/users/consent")
    fun collectConsent(
        @Body request: CollectConsentRequest,
        @Header("intuit_accept_authchallenge") acceptAuthChallengeHeader: String?
    ): ErrorHandlingCall<Unit>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path the
     * base URL carries. updateUser and the three UAF calls do the same, unlike the relative paths
     * elsewhere.
     */
    @POST("/v1/users/preferred_signin")
    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    @RiskProfilingRequired
    fun preferredSignIn(
        @Body request: PreferredSignInRequest,
        @Header("Authorization") clientAuthorization: String,
        @Header("intuit_offeringid") offeringIdHeader: String,
    ): ErrorHandlingCall<PreferredSignInResponse>

    /**
     * Kotlin callers may omit the body, and the default request then sends flow user-sign-in. Any
     * other flow needs an explicit CheckContactInfoStatusRequest.
     */
    @AuthorizationRequired
    @POST("v1/users/me/check_contact_info_status")
    fun checkContactInfoStatus(
        @Body request: CheckContactInfoStatusRequest = CheckContactInfoStatusRequest()
    ): ErrorHandlingCall<CheckContactInfoStatusResponse>


    /**
     * POSTs to the same v2 path that verifyConfirmationCode PUTs to. The response's tokenFormat is
     * read as a ChallengeOption.TokenFormat.
     */
    @AuthorizationRequired
    @RiskProfilingRequired
    @POST("v2/users/confirmations")
    fun requestConfirmationCode(
        @Body request: RequestConfirmationCodeRequest
    ): ErrorHandlingCall<RequestConfirmationCodeResponse>

    /**
     * The confirmationId is sent together with the channel type and a fixed CONFIRMED status.
     */
    @PUT("v2/users/confirmations")
    @AuthorizationRequired
    @RiskProfilingRequired
    fun verifyConfirmationCode(
        @Body request: VerifyConfirmationCodeRequest
    ): ErrorHandlingCall<Unit>


    /**
     * The realm id replaces {realm_id} and is URL-encoded by Retrofit, so realmId 42 gives
     * v1/personas/transfer/42/me/authorize.
     */
    @AuthorizationRequired
    @GET("v1/personas/transfer/{realm_id}/me/authorize")
    fun personaTransferAuthorization(@Path("realm_id") realmId: String): ErrorHandlingCall<PersonaTransferAuthorizationResponse>

    /**
     * The operation query is fixed in the path, and currentPassword may be null while the User
     * object is always required.
     */
    @PUT("/v1/users/me?operation=recovery-info")
    @AuthorizationRequired
    fun updateUser(
        @Body request: UpdateUserRequest
    ): ErrorHandlingCall<Unit>

    /* UAF APIs */
    @POST("/v1/uaf/reg?operation=init_reg")
    @AuthorizationRequired
    @RiskProfilingRequired
    fun uafRegInit(
        @Body request: UafRegRequest
    ): ErrorHandlingCall<UafRegInitResponse>

    /**
     * Uses the same request type as uafRegInit. Only the operation query and the CAPTCHA
     * annotation differ, and the response adds the username and authenticatorDetail keys.
     */
    @POST("/v1/uaf/reg?operation=finish_reg")
    @AuthorizationRequired
    @RiskProfilingRequired
    @AcceptedAuthChallenges(AuthChallenge.CAPTCHA)
    fun uafRegFinish(
        @Body request: UafRegRequest
    ): ErrorHandlingCall<UafRegFinishResponse>

    @POST("/v1/uaf/dereg")
    @AuthorizationRequired
    @RiskProfilingRequired
    fun uafDereg(
        @Body request: UafDeregRequest
    ): ErrorHandlingCall<UafDeregResponse>

    class ValidateEmailRequest(
        @SerializedName("address") val emailAddress: String?
    )

    /**
     * The results arrive as a list under validationResponse. Each statusType must match an
     * EmailStatusType constant, because Gson's enum handling reads an unrecognized value as null.
     */
    class ValidateEmailResponse(
        @SerializedName("validationResponse") val validateEmailResultList: List<ValidateEmailResult>
    )

    class ValidateEmailResult(
        @SerializedName("statusType") val statusType: EmailStatusType,
        @SerializedName("suggested") val suggestedEmail: String?
    )

    class RetrieveMergeCandidatesResponse(
        @SerializedName("authenticators") val identifiers: List<MergeCandidateIdentifier>
    )

    /**
     * All three fields are nullable, so the response may omit any of them.
     */
    class SelectAccountsResponse(
        @SerializedName("userExtInfo") val userExtInfoList: List<UserExtInfo>?,
        @SerializedName("accountFoundFlowIndicator") val accountFoundFlowIndicator: String?,
        @SerializedName("reasonCode") val reasonCode: String?
    )

    class CollectConsentRequest(
        @SerializedName("consent") val userConsentList: List<UserConsent>
    )

    class PreferredSignInRequest(
        @SerializedName("username") val username: String
    )

    class PreferredSignInResponse(
        @SerializedName("intuit") val isIntuitAccount: Boolean
    )

    class CheckContactInfoStatusRequest(
        @SerializedName("flow")
        val flow: String = "user-sign-in"
    )

    class CheckContactInfoStatusResponse(
        @SerializedName("emailUpdateRequired") val emailUpdateRequired:Boolean,
        @SerializedName("emailConfirmationRequired") val emailConfirmationRequired: Boolean,
        @SerializedName("emailResponseRequired") val emailResponseRequired: Boolean,
        @SerializedName("phoneUpdateRequired") val phoneUpdateRequired: Boolean,
        @SerializedName("phoneConfirmationRequired") val phoneConfirmationRequired: Boolean,
        @SerializedName("fullNameUpdateRequired") val fullNameUpdateRequired: Boolean,
        @SerializedName("securityContentRequired") val securityContentRequired: Boolean,
        @SerializedName("user") val user: User?
    )
    /**
     * Only channelType and androidSmsHash come from the caller. Gson serializes the class-body
     * fields like constructor fields, so every body also carries channelStatus CONFIRMED and
     * confirmType CODE.
     */
    class RequestConfirmationCodeRequest(
        @SerializedName("channelType")
        val channelType: String,
        @SerializedName("androidSmsHash")
        val androidSmsHash: String?
    ){
        @SerializedName("channelStatus")
        val channelStatus: String = "CONFIRMED"
        @SerializedName("confirmType")
        val confirmType: String = "CODE"
    }
    class RequestConfirmationCodeResponse(
        @SerializedName("tokenFormat")
        val tokenFormat: ChallengeOption.TokenFormat
    )
    class VerifyConfirmationCodeRequest(
        @SerializedName("channelType")
        val channelType: String,
        @SerializedName("confirmationId")
        val confirmationId: String
    ){
        /**
         * This fixed status is serialized into every verify body next to the caller's two values.
         */
        @SerializedName("channelStatus")
        val channelStatus: String = "CONFIRMED"
    }

    class UpdateUserRequest(
        @SerializedName("user")
        val user: User,
        @SerializedName("currentPassword")
        val currentPassword: String?,
    )

    class PersonaTransferAuthorizationResponse(
        @SerializedName("transferCode")
        val transferCode: String
    )

    /**
     * The version and vendor fields are fixed class-body values added beside the caller's policy
     * and message. UafDeregRequest repeats the same two values, so they must change together.
     */
    class UafRegRequest(
        @SerializedName("policy")
        val policy: String,
        @SerializedName("message")
        val message: String,
    ){
        @SerializedName("version")
        val version: String= "intuit_uaf_1.0"
        @SerializedName("vendor")
        val vendor: String= "nnl"
    }
    class UafRegInitResponse(
        @SerializedName("version")
        val version: String,
        @SerializedName("message")
        val message: String,
    )
    /**
     * The JSON keys username and authenticatorDetail are read into userIdPseudonym and
     * registrationHandle. UafDeregRequest writes registrationHandle under the same
     * authenticatorDetail key.
     */
    class UafRegFinishResponse(
        @SerializedName("username")
        val userIdPseudonym: String,
        @SerializedName("authenticatorDetail")
        val registrationHandle: String,
        @SerializedName("version")
        val version: String,
        @SerializedName("message")
        val message: String,
    )

    /**
     * registrationHandle is nullable here, unlike in UafRegFinishResponse.
     */
    class UafDeregRequest(
        @SerializedName("authenticatorDetail")
        val registrationHandle: String?,
        @SerializedName("message")
        val message: String,
    ){
        @SerializedName("version")
        val version: String= "intuit_uaf_1.0"
        @SerializedName("vendor")
        val vendor: String= "nnl"
    }
    class UafDeregResponse(
        @SerializedName("version")
        val version: String,
        @SerializedName("message")
        val message: String,
    )
}
