/*
 * Builds, in its constructor, what every call relies on: the server URLs, the encrypted SecureData
 * store, a risk profiler, the HttpClient and three Retrofit services, then registers itself per
 * identity slot. Persistent state lives in SecureData and is read on each call: a stored refresh
 * token means signed in, and the volatile applicationLocked flag turns that into locked. The
 * asynchronous operations run inside HttpClient.launchNetworking, catch their exceptions and
 * report to handlers on Dispatchers.Main, except checkAuthorizationAsync. Access tokens come from
 * validAccessToken, which refreshes under refreshMutex so concurrent callers share one refresh.
 * ClientAuthProvider lets the HTTP layer read and store the same tokens and client credentials.
 */
package com.intuit.spc.authorization

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler
import com.intuit.spc.authorization.handshake.CheckAuthorizationCompletionHandler
import com.intuit.spc.authorization.handshake.CheckAuthorizationResult
import com.intuit.spc.authorization.handshake.RecordContactInfoStatusHandler
import com.intuit.spc.authorization.handshake.RequestIdentityProofingQuestionsCompletionHandler
import com.intuit.spc.authorization.handshake.RetrieveWebSessionHydrationUrlCompletionHandler
import com.intuit.spc.authorization.handshake.SignInCompletionHandler
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.SignUpCompletionHandler
import com.intuit.spc.authorization.handshake.UpdatePasswordCompletionHandler
import com.intuit.spc.authorization.handshake.VerifyIdentityProofingAnswersCompletionHandler
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.internal.AndroidDeviceIdProvider
import com.intuit.spc.authorization.handshake.internal.AndroidKeyStoreProvider
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.DataProtection
import com.intuit.spc.authorization.handshake.internal.IntuitCaptchaProvider
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.ProblemReporter
import com.intuit.spc.authorization.handshake.internal.TrustDefenderRiskProfiler
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCallAdapterFactory
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.HttpUserAgent
import com.intuit.spc.authorization.handshake.internal.http.RiskProfiler
import com.intuit.spc.authorization.handshake.internal.http.awaitWithPossibleCaptcha
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.handshake.internal.http.requests.activateClient
import com.intuit.spc.authorization.handshake.internal.http.requests.checkAuthCompliance
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.handshake.internal.http.requests.revokeToken
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.http.services.ChallengeService
import com.intuit.spc.authorization.handshake.internal.http.services.IdentityAccountsService
import com.intuit.spc.authorization.handshake.internal.http.services.TokenService
import com.intuit.spc.authorization.handshake.internal.http.services.error.AuthorizationServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.http.services.error.ServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.security.SecureData
import com.intuit.spc.authorization.handshake.internal.security.addUserSignInInfoAsync
import com.intuit.spc.authorization.handshake.internal.security.deleteFidoData
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers.VerifyIdentityProofingAnswersAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.mfa.data.IdentityFormData
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import com.intuit.spc.authorization.migration.MigrationContext
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration
import com.intuit.spc.authorization.ui.captcha.CaptchaContext
import com.intuit.spc.authorization.util.SignUpSignInInputServices
import java.lang.ref.WeakReference
import java.net.URL
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The authorization client: keeps the user's tokens in the encrypted store, signs in (client credentials, password,
 * identifier first through the screens), signs up and out, refreshes the access token, and locks the app when
 * biometric or screen-lock sign-in is on.
 *
 * Server base URLs come from `R.raw.config` for the [IdentityEnvironment].
 */
open class AuthorizationClient @Throws(IntuitAuthorizationException::class) constructor(
    context: Context,
    val identityEnvironment: IdentityEnvironment,
    private val appToken: String,
    val identitySlot: Int,
    val offeringId: String,
    override val assetId: String
) : AuthorizationClientInternal(), CaptchaContext {

    /** Settings shown by the SDK screens outside a flow (step-up, unlock). */
    class AuthorizationClientConfiguration(
        val licenseAgreementUrl: String?,
        val applicationDisplayName: String?
    )

    /**
     * Keeping the application context means an Activity passed in is not held by the client. When
     * applicationContext is null, the given context is used.
     */
    val context: Context = context.applicationContext ?: context

    /**
     * Assigned once in init, where a missing authorization server URL makes the constructor throw.
     */
    val configurationUtil: ConfigurationUtil

    /**
     * The store behind all persistent state here: tokens and their dates, client id and secret,
     * user info, FIDO settings and lock timestamps. Writes go through transactionBlocking or
     * transactionAsync.
     */
    final override val secureData: SecureData

    /**
     * Must be assigned before the services in init, because createService reads its okHttpClient,
     * authProvider, riskProfiler and captchaProvider.
     */
    val httpClient: HttpClient

    /**
     * Must stay above init: Kotlin runs initializers in textual order, and init reads
     * forceRiskProfilingFailure from it while building the risk profiler.
     */
    val testingConfiguration = TestingConfiguration()

    var authorizationClientConfiguration: AuthorizationClientConfiguration? = null

    var namespaceId: String? = null

    /**
     * Sent space-joined with password grants. It is the result's scopes when the server names
     * none, and it is exposed to the HTTP layer through ClientAuthProvider.
     */
    var scopes: List<String> = DEFAULT_SCOPES

    var targetAAL: Int? = null

    /** The SMS retriever hash of the app, sent with code requests so the code can be read automatically. */
    var smsAppHash: String? = null

    /**
     * Replaced as a whole by setOfferingInfo; only this class assigns it.
     */
    final override var extraData: Map<String, Any>? = null
        private set

    var phoneProofingHelpUrlInternal: String? = null

    /**
     * Copied into each screen Intent by buildAuthorizationClientActivityIntent, so a change
     * affects only screens started afterwards.
     */
    private var displayBackIcon = true

    /** Whether the SDK screens forbid screenshots (FLAG_SECURE). */
    var isWindowManagerFlagSecure = false
        private set

    /**
     * Screen arguments kept in memory by tag. A later set with the same tag replaces the earlier
     * Bundle.
     */
    private val fragmentParams = HashMap<String, Bundle>()

    /**
     * Atomic, so increments from different threads are not lost. This class only increments it and
     * never resets it.
     */
    private val signInFailures = AtomicInteger(0)

    /**
     * The coroutine of the latest signInAsync, kept so cancelSignInViaAccessAsyncTask can cancel
     * it; each call replaces it.
     */
    private var signInJob: Job? = null

    /** Lets one refresh of the access token run at a time. */
    private val refreshMutex = Mutex()

    /**
     * Volatile because it is written inside networking coroutines and read by getters on other
     * threads. It lives in memory only, so a new client starts unlocked until
     * applicationWillEnterForeground sets it.
     */
    @Volatile
    private var applicationLocked = false

    /**
     * Built in init by createService. Token requests go to the authorization server, account
     * operations to the accounts server URL and challenges to the access server URL.
     */
    private val tokenService: TokenService
    private val identityAccountsService: IdentityAccountsService
    private val challengeService: ChallengeService

    init {
        // A blank token, empty or only whitespace, fails before anything else is set up.
        if (appToken.isBlank()) {
            throw IntuitAuthorizationException("An app token is required.")
        }
        HttpUserAgent.initialize(this.context)
        FlightRecorder.init(this.context)

        configurationUtil = ConfigurationUtil(this.context, identityEnvironment, this)
        // Each other server URL falls back to this one, so it is the only URL the constructor
        // requires.
        val authorizationServerBaseUrl = configurationUtil.authorizationServerBaseUrl
            ?: throw IntuitAuthorizationException("No authorization server is configured for $identityEnvironment.")

        // The store name is identity followed by the slot, e.g. identity2 for slot 2, so each slot
        // gets its own name. Problem reports go through FlightRecorder with this client's context
        // and environment.
        val dataProtection = DataProtection(
            AndroidDeviceIdProvider(this.context),
            AndroidKeyStoreProvider(this.context),
            object : ProblemReporter {
                override fun sendProblemReportAsync(message: String) {
                    FlightRecorder.sendProblemReportAsync(this@AuthorizationClient.context, message, null, null, identityEnvironment, null)
                }
            },
            "identity$identitySlot",
            offeringId,
            this
        )
        secureData = SecureData(this.context, dataProtection)

        // Missing profiling ids are passed as empty strings. The profiler reads its cached session
        // id and save time from SecureData and writes them back in asynchronous transactions.
        // Failures log a warning and measurements log a debug line.
        val riskProfiler = TrustDefenderRiskProfiler(
            configurationUtil.riskProfilingAdapterId ?: "",
            configurationUtil.threatMetrixOrganizationId ?: "",
            this.context,
            object : RiskProfiler.CacheProvider {
                override fun getSessionId(): String? = secureData.sessionId
                override fun setSessionId(sessionId: String) {
                    secureData.transactionAsync { this.sessionId = sessionId }
                }

                override fun getSessionIdSavedDateTime(): Date? = secureData.sessionIdSavedDateTime
                override fun setSessionIdSavedDateTime(dateTime: Date) {
                    secureData.transactionAsync { sessionIdSavedDateTime = dateTime }
                }
            },
            testingConfiguration.forceRiskProfilingFailure,
            { error -> Logger.getInstance().logWarn("Risk profiling failed: $error") },
            { callingContext, _ -> Logger.getInstance().logDebug("Risk profiling measured for $callingContext") }
        )

        // The access, accounts and configuration URLs each fall back to the authorization server
        // URL when the configuration names none.
        httpClient = HttpClient(
            this.context,
            configurationUtil.accessServerBaseUrl ?: authorizationServerBaseUrl,
            configurationUtil.accountsServerBaseUrl ?: authorizationServerBaseUrl,
            authorizationServerBaseUrl,
            configurationUtil.configurationServerBaseUrl ?: authorizationServerBaseUrl,
            ClientAuthProvider(),
            riskProfiler,
            IntuitCaptchaProvider(this.context, this),
            offeringId
        )
        tokenService = createService(authorizationServerBaseUrl, AuthorizationServiceErrorResponse::class.java)
        identityAccountsService = createService(httpClient.accountsServerBaseUrl, IUSServiceErrorResponse::class.java)
        challengeService = createService(httpClient.accessServerBaseUrl, IUSServiceErrorResponse::class.java)
        // Makes the client findable through forIdentitySlot. The reference is weak, so the map
        // does not keep the client alive, and a later client of the same slot replaces it.
        clientsBySlot[identitySlot] = WeakReference(this)
    }

    /**
     * Each service gets an ErrorHandlingCallAdapterFactory typed with its server's error body,
     * sharing the HTTP client's providers. The reified S tells Retrofit which interface to build.
     */
    private inline fun <reified S> createService(baseUrl: String, errorType: Class<out ServiceErrorResponse>): S =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient.okHttpClient)
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory(errorType, context, httpClient.authProvider, httpClient.riskProfiler, httpClient.captchaProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(S::class.java)

    // ------------------------------------------------------------------------------------------
    //  State
    // ------------------------------------------------------------------------------------------

    val username: String?
        get() = secureData.username

    val lastSignInDateTime: Date?
        get() = secureData.lastSignInDateTime

    /**
     * Worked out on every read. The refresh token is checked first, so a missing one gives
     * SIGNED_OUT even when applicationLocked is still true.
     */
    val authorizationState: AuthorizationState
        get() = when {
            secureData.refreshToken == null -> AuthorizationState.SIGNED_OUT
            applicationLocked -> AuthorizationState.APPLICATION_LOCKED
            else -> AuthorizationState.SIGNED_IN
        }

    /** The headers a web view request needs to be signed in (the bearer token), empty when signed out. */
    val webRequestAuthorizationHeaders: Map<String, String>
        get() = checkAuthorization().webRequestAuthorizationHeaders ?: emptyMap()

    val isBiometricLockingEnabled: Boolean
        get() = secureData.isFidoBiometricEnabled

    val isScreenLockingEnabled: Boolean
        get() = secureData.isFidoScreenLockEnabled

    /** The longest background time allowed before the app locks. */
    val maxLockDurationMinutes: Int = LockDuration.FIFTEEN_MINUTES.minutes

    var lockDuration: LockDuration
        get() {
            val seconds = secureData.fidoLockDurationSeconds ?: return LockDuration.IMMEDIATE
            // Takes the last constant, in declaration order, whose seconds do not exceed the
            // stored value. For constants declared ascending with 5 and 15 minutes, a stored 600
            // picks 5 minutes (300 ≤ 600 < 900). A value below every constant gives IMMEDIATE.
            return LockDuration.values().lastOrNull { it.minutes * 60 <= seconds } ?: LockDuration.IMMEDIATE
        }
        set(value) {
            // Stored as seconds, minutes × 60, e.g. 15 minutes becomes 900. The write is blocking,
            // so the getter sees it once this returns.
            secureData.transactionBlocking { fidoLockDurationSeconds = value.minutes * 60 }
        }

    val signInFailureCount: Int
        get() = signInFailures.get()

    fun incrementSignInFailureCount() {
        signInFailures.incrementAndGet()
    }

    fun getFragmentParams(tag: String): Bundle? = fragmentParams[tag]

    fun setFragmentParams(tag: String, params: Bundle) {
        fragmentParams[tag] = params
    }

    fun shouldDisplayBackIcon(): Boolean = displayBackIcon

    fun setDisplayBackIcon(display: Boolean) {
        displayBackIcon = display
    }

    fun setWindowManagerFlagSecure(flagSecure: Boolean) {
        isWindowManagerFlagSecure = flagSecure
    }

    /** Offering details (e.g. sku, priorityCode) sent with the analytics of the screens. */
    fun setOfferingInfo(offeringInfo: Map<String, String>?) {
        // HashMap(it) copies the map, so later changes to the caller's map do not reach extraData;
        // null clears it.
        extraData = offeringInfo?.let { HashMap<String, Any>(it) }
    }

    /**
     * A new instance on each call over the accounts service, validating sign-up or sign-in input
     * for the given flow type.
     */
    fun signUpInputValidators(flowType: SignUpSignInInputServices.FlowType): SignUpSignInInputServices =
        SignUpSignInInputServices(identityAccountsService, flowType)

    // ------------------------------------------------------------------------------------------
    //  Screens
    // ------------------------------------------------------------------------------------------

    fun startAuthorizationClientActivity(context: Context, configuration: BaseFlowConfiguration) {
        val intent = buildAuthorizationClientActivityIntent(context, configuration)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application context.
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Carries the flow type, arguments and URLs from configuration, plus this client's current
     * back-icon and secure-window settings and its identity slot.
     */
    fun buildAuthorizationClientActivityIntent(context: Context, configuration: BaseFlowConfiguration): Intent =
        Intent(context, AuthorizationClientActivity::class.java)
            .putExtra(AuthorizationClientActivityInteraction.INTENT_AUTHORIZATION_FLOW_TYPE, configuration.flowType)
            .putExtra(AuthorizationClientActivityInteraction.INTENT_FRAGMENT_ARGUMENTS, configuration.bundle)
            .putExtra(AuthorizationClientActivityInteraction.INTENT_SHOULD_DISPLAY_BACK_ICON, displayBackIcon)
            .putExtra(AuthorizationClientActivityInteraction.INTENT_WINDOW_MANAGER_FLAG_SECURE, isWindowManagerFlagSecure)
            .putExtra(AuthorizationClientActivityInteraction.INTENT_LICENSE_URL, configuration.licenseAgreementUrl)
            .putExtra(AuthorizationClientActivityInteraction.INTENT_PRIVACY_URL, configuration.privacyStatementUrl)
            .putExtra(AuthorizationClientActivityInteraction.INTENT_AUTHORIZED_IDENTITY_SLOT, identitySlot)

    /** Shows the captcha screen for a request the server answered with a captcha demand. */
    override fun startCaptchaActivity(captchaCallingContext: CaptchaCallingContext) {
        // The captcha screen starts from the client's own context, which gets
        // FLAG_ACTIVITY_NEW_TASK when it is not an Activity. The calling context is stored
        // serialized in the arguments.
        val configuration = CaptchaConfiguration()
        configuration.bundle.putSerializable(ARG_CAPTCHA_CALLING_CONTEXT, captchaCallingContext)
        startAuthorizationClientActivity(context, configuration)
    }

    // ------------------------------------------------------------------------------------------
    //  Authorization state and tokens
    // ------------------------------------------------------------------------------------------

    /**
     * Returns the state with the web request headers, refreshing the access token when it has expired. Blocking: call
     * off the main thread.
     */
    fun checkAuthorization(): CheckAuthorizationResult {
        // Read once, so the returned state is the one this decision was made on.
        val state = authorizationState
        if (state == AuthorizationState.SIGNED_OUT) {
            return CheckAuthorizationResult(state, null)
        }
        // runBlocking holds this thread until validAccessToken returns, which may include a
        // network refresh. A failed refresh propagates as the thrown exception.
        val accessToken = runBlocking { validAccessToken() }
        return CheckAuthorizationResult(state, mutableMapOf(HttpClient.AUTHORIZATION_HEADER_NAME to HttpClient.getAuthorizationHeaderValue(accessToken)))
    }

    /**
     * Answers on the calling thread when no refresh is needed, else on the thread that refreshed the token: never by
     * way of the main thread, where a caller may be waiting for the answer.
     */
    fun checkAuthorizationAsync(completionHandler: CheckAuthorizationCompletionHandler) {
        // Shared by both paths below. Exceptions are logged and passed to the handler, with the
        // current state, instead of being thrown.
        val answer = {
            val result = try {
                checkAuthorization() to null
            } catch (e: Exception) {
                Logger.getInstance().log(e)
                null to e
            }
            completionHandler.checkAuthorizationCompleted(
                result.first?.authorizationState ?: authorizationState,
                result.first?.webRequestAuthorizationHeaders,
                result.second
            )
        }
        // When signed out or holding a token valid for over a minute, checkAuthorization needs no
        // network and answers right here. Otherwise the blocking refresh runs inside
        // launchNetworking.
        if (authorizationState == AuthorizationState.SIGNED_OUT || storedValidAccessToken() != null) {
            answer()
        } else {
            HttpClient.launchNetworking { answer() }
        }
    }

    /**
     * The stored access token while it is valid for at least another minute, else a refreshed one.
     */
    private suspend fun validAccessToken(): String =
        storedValidAccessToken() ?: refreshMutex.withLock { storedValidAccessToken() ?: refreshAccessToken() }

    /**
     * Valid means more than TOKEN_EXPIRY_MARGIN_MILLIS remain. With 90 s left the stored token is
     * returned; with 30 s left, or no end date, the result is null.
     */
    private fun storedValidAccessToken(): String? {
        val accessToken = secureData.accessToken
        val validUntil = secureData.accessTokenValidEndDateTime
        return accessToken?.takeIf { validUntil != null && validUntil.time - System.currentTimeMillis() > TOKEN_EXPIRY_MARGIN_MILLIS }
    }

    /**
     * A missing refresh token throws with the sign_in_required text. The client is activated first
     * because the refresh authenticates with the client id and secret.
     */
    private suspend fun refreshAccessToken(): String {
        val refreshToken = secureData.refreshToken
            ?: throw IntuitAuthorizationException(context.getString(R.string.sign_in_required))
        ensureClientActivated()
        val response = try {
            tokenService.refreshAccessToken(clientBasicAuthorization(), refreshToken).await()
        } catch (e: IUSServiceException) {
            // IUS service errors are rethrown unchanged and never clear the tokens.
            throw e
        } catch (e: Exception) {
            // A refresh token the server no longer accepts ends the session.
            if (e is com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException) {
                // Only an AuthorizationServerException clears the tokens, which turns the state to
                // SIGNED_OUT. Network and other errors keep them for a later try.
                deleteTokenData()
            }
            throw e
        }
        // Keeps the stored restricted flag. A response without a refresh token leaves the stored
        // one in place.
        storeAccessAndRefreshTokens(response, secureData.isAccessTokenRestricted)
        return response.accessToken
    }

    fun storeAccessAndRefreshTokens(response: AuthorizationService.AccessAndRefreshTokenResponse, restricted: Boolean) {
        // One timestamp for every field, so the start dates match and the end is exactly expiresIn
        // seconds later, e.g. 3600 gives an end one hour after now.
        val now = Date()
        secureData.transactionBlocking {
            accessToken = response.accessToken
            accessTokenValidStartDateTime = now
            accessTokenValidEndDateTime = Date(now.time + response.expiresIn * 1000)
            isAccessTokenRestricted = restricted
            // The refresh token and its dates change only when the response carries one. Without
            // refreshTokenExpiresIn, the refresh end date becomes null.
            response.refreshToken?.let {
                refreshToken = it
                refreshTokenValidStartDateTime = now
                refreshTokenValidEndDateTime = response.refreshTokenExpiresIn?.let { seconds -> Date(now.time + seconds * 1000) }
            }
        }
    }

    /**
     * Requires an activated client; the callers here run ensureClientActivated first, since the !!
     * would throw on a missing id or secret.
     */
    private fun clientBasicAuthorization(): String =
        HttpClient.getClientBasicAuthorizationHeaderValue(secureData.clientId!!, secureData.clientSecret!!)

    private suspend fun ensureClientActivated() {
        // The same test as ClientAuthProvider.isActivationRequired: activation runs when either
        // credential is missing.
        if (secureData.clientId == null || secureData.clientSecret == null) {
            httpClient.activateClient()
        }
    }

    /** Activates the client (gets its id and secret) if not done yet. Blocking. */
    fun activateClientBlocking() {
        runBlocking { ensureClientActivated() }
    }

    /**
     * Clears the tokens, their dates and authContextId in one blocking transaction, so
     * authorizationState reads SIGNED_OUT once it returns. User info and FIDO settings stay.
     */
    private fun deleteTokenData() {
        secureData.transactionBlocking {
            accessToken = null
            accessTokenValidStartDateTime = null
            accessTokenValidEndDateTime = null
            refreshToken = null
            refreshTokenValidStartDateTime = null
            refreshTokenValidEndDateTime = null
            authContextId = null
        }
    }

    /** Forgets who the user was (names, contact details, FIDO registrations); the tokens stay. */
    fun deleteUserInfo() {
        // deleteFidoData runs in the same transaction as the user fields, so they are cleared
        // together.
        secureData.transactionBlocking {
            username = null
            userIdPseudonym = null
            recoveryPhoneNumber = null
            firstName = null
            lastName = null
            primaryEmailAddress = null
            deleteFidoData()
        }
    }

    // ------------------------------------------------------------------------------------------
    //  Sign in, sign up, sign out
    // ------------------------------------------------------------------------------------------

    /** Gets an app token (client credentials); the user stays signed out. */
    fun signInWithClientCredentialsAsync(completionHandler: SignInCompletionHandler) {
        // signInStarted runs on the calling thread, and signInCompleted later runs on the main
        // thread. The response itself is not stored here; only its lifetime is logged.
        completionHandler.signInStarted()
        HttpClient.launchNetworking {
            val result = RequestAccessTokenAsyncTask.Result()
            try {
                val response = httpClient.requestAccessTokenWithClientCredentials()
                result.scopes = scopes
                Logger.getInstance().logDebug("Client credentials token received, valid for ${response.expiresIn} s")
            } catch (e: Exception) {
                result.error = e
            }
            withContext(Dispatchers.Main) { completionHandler.signInCompleted(result) }
        }
    }

    /**
     * Classic sign-in with user id and password (password grant). A captcha demand is reported through
     * [SignInCompletionHandler.signInChallengeRequired] with `shouldDoCaptcha`.
     */
    fun signInAsync(
        username: String,
        password: String,
        migrationContext: MigrationContext?,
        captchaToken: String?,
        completionHandler: SignInCompletionHandler
    ) {
        completionHandler.signInStarted()
        signInJob = HttpClient.launchNetworking {
            val result = RequestAccessTokenAsyncTask.Result()
            var captchaRequired = false
            try {
                // Activation comes first because clientBasicAuthorization needs the client id and
                // secret.
                ensureClientActivated()
                val call = tokenService.requestAccessTokenWithPassword(
                    clientBasicAuthorization(), captchaToken, username, password, scopes.joinToString(" ")
                )
                // The raw response is taken so that a captcha demand can be spotted before
                // validation.
                val response = call.sendRequest()
                // A captcha demand is reported only when no captcha token was sent. With a token,
                // the response goes to validation, and any error surfaces from there.
                if (call.captchaProvider.isCaptchaResponse(response) && captchaToken == null) {
                    // Closed because nothing reads its body.
                    response.close()
                    captchaRequired = true
                } else {
                    val tokens = with(call) { validateResponse(response.toRetrofitResponse()) }
                    // A password sign-in stores unrestricted tokens, records the user and clears
                    // any app lock.
                    storeAccessAndRefreshTokens(tokens, false)
                    secureData.addUserSignInInfoAsync(username, null, null, false, null)
                    applicationLocked = false
                    // The granted scopes split on spaces, e.g. "openid email" gives [openid,
                    // email]; when the server names none, the requested scopes are used.
                    result.scopes = tokens.scope?.split(" ") ?: scopes
                }
            } catch (e: Exception) {
                result.error = toIdentityServerException(e, IdentityServerException.IdentityServerErrorOperationContext.SignIn)
            }
            withContext(Dispatchers.Main) {
                if (captchaRequired) {
                    result.shouldDoCaptcha = true
                    completionHandler.signInChallengeRequired(result)
                } else {
                    completionHandler.signInCompleted(result)
                }
            }
        }
    }

    /**
     * Does nothing when no sign-in job is stored.
     */
    fun cancelSignInViaAccessAsyncTask() {
        signInJob?.cancel()
        signInJob = null
    }

    /**
     * Creates the account (with an app token), then signs the new user in with the password.
     */
    fun signUpAsync(
        email: String?,
        username: String?,
        password: String?,
        securityQuestion: String?,
        securityAnswer: String?,
        phone: String?,
        postal: String?,
        country: String?,
        captchaToken: String?,
        signUpCompletionHandler: WeakReference<SignUpCompletionHandler>,
        signInCompletionHandler: WeakReference<SignInCompletionHandler>
    ) {
        // The handlers are weak references, so nothing is called if the caller is gone when the
        // result arrives.
        signUpCompletionHandler.get()?.signUpStarted()
        HttpClient.launchNetworking {
            var captchaRequired = false
            var signedUp: IdentityAccountsService.SignUpResponse? = null
            var error: Exception? = null
            try {
                // Account creation uses an app token from client credentials, not a user token.
                val appToken = httpClient.requestAccessTokenWithClientCredentials().accessToken
                val call = identityAccountsService.signUp(
                    IdentityAccountsService.SignUpRequest(username ?: email, email, password, phone, postal, country, securityQuestion, securityAnswer),
                    HttpClient.getAuthorizationHeaderValue(appToken),
                    captchaToken
                )
                val response = call.sendRequest()
                // As in signInAsync, a captcha demand counts only when no captcha token was sent.
                if (call.captchaProvider.isCaptchaResponse(response) && captchaToken == null) {
                    response.close()
                    captchaRequired = true
                } else {
                    signedUp = with(call) { validateResponse(response.toRetrofitResponse()) }
                    // The new account signs in with the same password, or an empty one when null.
                    // If this step fails, signUpCompleted gets the created username together with
                    // the error.
                    val tokens = tokenService.requestAccessTokenWithPassword(
                        clientBasicAuthorization(), null, signedUp.username, password ?: "", scopes.joinToString(" ")
                    ).await()
                    storeAccessAndRefreshTokens(tokens, false)
                    secureData.addUserSignInInfoAsync(signedUp.username, signedUp.userIdPseudonym, phone, false, null)
                }
            } catch (e: Exception) {
                error = toIdentityServerException(e, IdentityServerException.IdentityServerErrorOperationContext.SignUp)
            }
            withContext(Dispatchers.Main) {
                val handler = signUpCompletionHandler.get()
                when {
                    captchaRequired -> handler?.signUpCaptchaRequired()
                    else -> handler?.signUpCompleted(signedUp?.username, signedUp?.userIdPseudonym, scopes, error)
                }
            }
        }
    }

    /** Revokes the refresh token (best effort) and forgets the user's tokens. */
    fun signOutAsync(completionHandler: SignOutCompletionHandler?) {
        // The refresh token is revoked while it is still stored. A failed revocation is only
        // logged, so the local sign-out still happens.
        HttpClient.launchNetworking {
            var error: Throwable? = null
            try {
                secureData.refreshToken?.let { refreshToken ->
                    try {
                        httpClient.revokeToken(refreshToken)
                    } catch (e: Exception) {
                        Logger.getInstance().log(e)
                    }
                }
                // Runs whatever the revocation outcome; user info and FIDO settings remain.
                deleteTokenData()
                applicationLocked = false
            } catch (e: Exception) {
                error = e
            }
            withContext(Dispatchers.Main) { completionHandler?.onSignOutCompleted(error) }
        }
    }

    /**
     * Signs out without a completion handler.
     */
    fun signOutAsync(context: Context?) {
        signOutAsync(null as SignOutCompletionHandler?)
    }

    // ------------------------------------------------------------------------------------------
    //  Challenges
    // ------------------------------------------------------------------------------------------

    /**
     * Answers a challenge of the current auth context (password, code, chosen account). The access token is the one
     * evaluate_auth ran with (client credentials or the user's).
     */
    fun verifySignInChallengeCodeAsync(
        code: String?,
        challengeType: BaseMFATransaction.ChallengeType,
        completionHandler: VerifySignInChallengeCodeCompletionHandler,
        includeAccessTokenInChallengeVerificationRequest: Boolean,
        previousAccessToken: String?
    ) {
        HttpClient.launchNetworking {
            val result = VerifySignInChallengeCodeAsyncTask.Result()
            try {
                // Uses previousAccessToken when given, else a valid and possibly refreshed token
                // of this client. The request carries the stored authContextId.
                challengeService.verifyChallenge(
                    ChallengeService.VerifyChallengeRequest(challengeType.name, code),
                    HttpClient.getAuthorizationHeaderValue(previousAccessToken ?: validAccessToken()),
                    secureData.authContextId
                ).await()
            } catch (e: Exception) {
                result.error = toIdentityServerException(e, IdentityServerException.IdentityServerErrorOperationContext.VerifyChallengeCode)
            }
            withContext(Dispatchers.Main) {
                // Passed or failed depends only on whether an exception was caught.
                if (result.error == null) completionHandler.verifySignInChallengeCodePassed(result)
                else completionHandler.verifySignInChallengeCodeFailed(result)
            }
        }
    }

    /**
     * Has the server send the code of a sign-in challenge; returns the code length (0 when not told).
     */
    suspend fun sendSignInChallengeCode(challengeType: BaseMFATransaction.ChallengeType, phoneNumber: String?, useClientCredentials: Boolean): Int {
        // With useClientCredentials, each call requests a new app token instead of using the
        // user's token.
        val accessToken = if (useClientCredentials) httpClient.requestAccessTokenWithClientCredentials().accessToken else validAccessToken()
        // The result is the response's tokenFormat.minLength, e.g. 6 for a six-digit code format.
        return challengeService.sendChallengeCode(
            ChallengeService.SendChallengeCodeRequest(challengeType.name, phoneNumber, smsAppHash),
            HttpClient.getAuthorizationHeaderValue(accessToken),
            secureData.authContextId
        ).await().tokenFormat?.minLength ?: 0
    }

    /**
     * Sends the new password, or an empty string when null, with the challenge type and answer
     * when given. Errors are mapped as ForcedUpdatePassword.
     */
    fun updatePasswordAsync(
        password: String?,
        updatePasswordFlow: UpdatePasswordFlow,
        isTokenRestricted: Boolean,
        challengeType: BaseMFATransaction.ChallengeType? = null,
        challengeResponse: String? = null,
        completionHandler: UpdatePasswordCompletionHandler
    ) {
        HttpClient.launchNetworking {
            val result = UpdatePasswordAsyncTask.Result()
            try {
                identityAccountsService.updatePassword(
                    IdentityAccountsService.UpdatePasswordRequest(password ?: "", challengeType?.name, challengeResponse)
                ).await()
                // refreshAccessToken stores the new tokens with the old restricted flag, so the
                // flag is set to false in a second transaction. The refresh holds refreshMutex so
                // it does not overlap another one.
                if (isTokenRestricted) {
                    // The restricted token only allowed the update: get a full one.
                    refreshMutex.withLock { refreshAccessToken() }
                    secureData.transactionBlocking { isAccessTokenRestricted = false }
                }
            } catch (e: Exception) {
                result.error = toIdentityServerException(e, IdentityServerException.IdentityServerErrorOperationContext.ForcedUpdatePassword)
            }
            withContext(Dispatchers.Main) {
                if (result.error == null) completionHandler.updatePasswordCompleted(result)
                else completionHandler.updatePasswordFailed(result)
            }
        }
    }

    /**
     * On the main thread this reports, in order: the error, then no questions (null response or
     * empty list), then the questions. Errors here are passed on unmapped.
     */
    fun requestIdentityProofingQuestionsAsync(identityFormData: IdentityFormData, completionHandler: RequestIdentityProofingQuestionsCompletionHandler) {
        HttpClient.launchNetworking {
            val outcome = try {
                val pii = identityFormData.userPII
                val address = identityFormData.address
                identityAccountsService.requestIdentityProofingQuestions(
                    IdentityAccountsService.IdentityProofingQuestionsRequest(
                        pii.firstName, pii.lastName, pii.birthdate, pii.socialSecurityNumber,
                        address.address1, address.cityOrLocality, address.stateOrProvince, address.postalCode
                    )
                ).await() to null
            } catch (e: Exception) {
                null to e
            }
            withContext(Dispatchers.Main) {
                val questions = outcome.first
                when {
                    outcome.second != null -> completionHandler.requestIdentityProofingQuestionsFailed(outcome.second)
                    questions?.questions.isNullOrEmpty() -> completionHandler.requestIdentityProofingQuestionsReturnedNoQuestions()
                    else -> completionHandler.requestIdentityProofingQuestionsCompleted(questions)
                }
            }
        }
    }

    fun verifyIdentityProofingAnswersAsync(answerSet: IdentityProofingQuestionAnswerSet, completionHandler: VerifyIdentityProofingAnswersCompletionHandler) {
        HttpClient.launchNetworking {
            val result = VerifyIdentityProofingAnswersAsyncTask.Result()
            // Only passed == true calls the passed handler. An error and a false result both call
            // the failed handler, told apart by result.error.
            var passed = false
            try {
                val response = identityAccountsService.verifyIdentityProofingAnswers(
                    IdentityAccountsService.IdentityProofingAnswersRequest(
                        answerSet.questions.orEmpty().map { IdentityAccountsService.IdentityProofingAnswer(it.id, it.answer) }
                    )
                ).await()
                passed = response.passed
                result.requiresEvaluation = response.requiresEvaluation
            } catch (e: Exception) {
                result.error = e
            }
            withContext(Dispatchers.Main) {
                if (passed) completionHandler.verifyIdentityProofingAnswersPassed(result)
                else completionHandler.verifyIdentityProofingAnswersFailed(result)
            }
        }
    }

    fun recordContactInfoStatusAsync(
        action: String,
        token: String?,
        subjectId: String?,
        loginId: String?,
        email: String?,
        phoneNumber: String?,
        currentPassword: String?,
        offerUserName: Boolean,
        offerEmail: Boolean,
        offerPhone: Boolean,
        offerLogin: Boolean,
        offerPassword: Boolean,
        requireChallenge: Boolean,
        handler: RecordContactInfoStatusHandler
    ) {
        HttpClient.launchNetworking {
            // Names of the offered items in a fixed order, e.g. offerEmail and offerPhone give
            // [email, phone].
            val offered = listOfNotNull(
                "username".takeIf { offerUserName },
                "email".takeIf { offerEmail },
                "phone".takeIf { offerPhone },
                "login".takeIf { offerLogin },
                "password".takeIf { offerPassword }
            )
            // Null on success, else the mapped exception, which is handed to the handler on the
            // main thread.
            val error = try {
                identityAccountsService.recordContactInfoStatus(
                    IdentityAccountsService.RecordContactInfoStatusRequest(
                        action, token, subjectId, loginId, email, phoneNumber, currentPassword, offered, requireChallenge
                    )
                ).await()
                null
            } catch (e: Exception) {
                toIdentityServerException(e, IdentityServerException.IdentityServerErrorOperationContext.UpdateUserContactInfo)
            }
            withContext(Dispatchers.Main) { handler.recordContactInfoStatusCompleted(error) }
        }
    }

    fun checkAuthComplianceAsync(targetAal: Int?, policyNames: List<String>, completionHandler: CheckAuthComplianceCompletionHandler) {
        HttpClient.launchNetworking {
            val outcome = try {
                httpClient.checkAuthCompliance(targetAal, policyNames) to null
            } catch (e: Exception) {
                null to e
            }
            withContext(Dispatchers.Main) {
                // An error calls the failed handler. Otherwise compliance is reported true only
                // when the result is exactly true.
                outcome.second?.let { completionHandler.checkAuthComplianceFailed(it) }
                    ?: completionHandler.checkAuthComplianceCompleted(outcome.first == true)
            }
        }
    }

    /**
     * Gets a one-time URL that signs a web view in to [targetUrl].
     */
    fun retrieveWebSessionHydrationUrlAsync(
        targetUrl: URL?,
        realmId: String?,
        requestConfiguration: Any?,
        completionHandler: RetrieveWebSessionHydrationUrlCompletionHandler
    ) {
        HttpClient.launchNetworking {
            val outcome = try {
                // A null target URL throws inside the try, so it reaches retrieveFailed like any
                // other error. A null realm is sent as an empty string.
                requireNotNull(targetUrl) { "A target URL is required." }
                // The calling context is handed to awaitWithPossibleCaptcha for the case where the
                // server asks for a captcha.
                httpClient.accessService.getHydrationUrl(AccessService.GetHydrationUrlRequest(targetUrl, realmId ?: ""))
                    .awaitWithPossibleCaptcha(CaptchaCallingContext.RETRIEVE_WEB_SESSION_HYDRATION_URL).url to null
            } catch (e: Exception) {
                null to e
            }
            withContext(Dispatchers.Main) {
                // A missing URL with no error still reports a failure, with its own exception.
                outcome.first?.let { completionHandler.retrieveCompleted(it) }
                    ?: completionHandler.retrieveFailed(outcome.second ?: IntuitAuthorizationException("No hydration URL."))
            }
        }
    }

    /** Binds the session to a realm (company); the realm ids are kept with the user's data. */
    suspend fun bindToRealmAsync(realmId: String?, ticketContextRealmId: String?, requestConfiguration: Any?) {
        // Without a realm of its own the session binds to the ticket's realm.
        val realm = realmId?.takeIf { it.isNotBlank() } ?: ticketContextRealmId ?: return
        // Binds to realmId when it is not blank, else to ticketContextRealmId, e.g. "" and "123"
        // bind to 123. With neither, the function returned above without a request.
        identityAccountsService.bindToRealm(realm, IdentityAccountsService.BindToRealmRequest(ticketContextRealmId)).await()
        // Runs only after the request succeeds; a failed request throws before anything is stored.
        secureData.transactionBlocking {
            this.realmId = realmId
            userContextRealmId = ticketContextRealmId
        }
    }

    // ------------------------------------------------------------------------------------------
    //  App lock (biometric / screen-lock sign-in)
    // ------------------------------------------------------------------------------------------

    fun checkFidoEnabledInternal(): Boolean = isBiometricLockingEnabled || isScreenLockingEnabled

    /** The authenticator the unlock screen should use. */
    val fidoAuthenticatorType: FidoAuthenticatorType?
        get() = when {
            // Biometric wins when both are enabled.
            isBiometricLockingEnabled -> FidoAuthenticatorType.BIOMETRIC
            isScreenLockingEnabled -> FidoAuthenticatorType.SCREEN_LOCK
            else -> null
        }

    /** Called when the app goes to the background. */
    fun applicationDidEnterBackground() {
        // The time applicationWillEnterForeground measures the background period from.
        secureData.transactionBlocking { sessionBackgroundedDateTime = Date() }
    }

    /**
     * Called when the app comes back: locks it when the user is signed in with biometric or screen-lock sign-in on
     * and it stayed in the background at least the lock duration. Returns whether it is locked.
     */
    fun applicationWillEnterForeground(): Boolean {
        // Never locks when signed out or when neither biometric nor screen-lock sign-in is on.
        if (authorizationState == AuthorizationState.SIGNED_OUT || !checkFidoEnabledInternal()) {
            return false
        }
        // With no stored background time, the current flag is returned unchanged.
        val backgrounded = secureData.sessionBackgroundedDateTime ?: return applicationLocked
        val elapsedMillis = System.currentTimeMillis() - backgrounded.time
        // e.g. a 5-minute duration is 300,000 ms, so 6 minutes away locks and 4 does not. A
        // shorter absence never clears an existing lock.
        if (elapsedMillis >= lockDuration.minutes * 60_000L) {
            applicationLocked = true
        }
        return applicationLocked
    }

    /**
     * Clears the background time too, so a later foreground without a new background keeps the app
     * unlocked.
     */
    fun unlockApplicationInternal() {
        applicationLocked = false
        secureData.transactionBlocking { sessionBackgroundedDateTime = null }
    }

    /**
     * Clears the flag and registration handle together. The lock duration is kept;
     * deleteLockDuration removes it.
     */
    fun disableBiometricLocking() {
        secureData.transactionBlocking {
            isFidoBiometricEnabled = false
            fidoBiometricRegistrationHandle = null
        }
    }

    fun disableScreenLocking() {
        secureData.transactionBlocking {
            isFidoScreenLockEnabled = false
            fidoScreenLockRegistrationHandle = null
        }
    }

    fun deleteLockDuration() {
        secureData.transactionBlocking { fidoLockDurationSeconds = null }
    }

    // ------------------------------------------------------------------------------------------
    //  Errors
    // ------------------------------------------------------------------------------------------

    /** Identity server errors become [IdentityServerException]s of the operation, which the screens map to texts. */
    private fun toIdentityServerException(
        error: Exception,
        operationContext: IdentityServerException.IdentityServerErrorOperationContext
    ): Exception =
        if (error is IUSServiceException) {
            // Wraps the HTTP status and the error type and message with the operation. Other
            // exceptions pass through unchanged.
            IdentityServerException.createIdentityServerException(
                error.httpStatusCode,
                context,
                IUSResponse(error.errorType.name, error.message, null, operationContext)
            )
        } else {
            error
        }

    /** The provider the HTTP layer gets tokens and client credentials from. */
    private inner class ClientAuthProvider : AuthProvider {
        /**
         * The HTTP layer gets its bearer token the same way checkAuthorization does, including the
         * shared refresh under refreshMutex.
         */
        override suspend fun checkAuthorization(): String = validAccessToken()

        override val appToken: String
            get() = this@AuthorizationClient.appToken

        override val clientId: String?
            get() = secureData.clientId

        override val clientSecret: String?
            get() = secureData.clientSecret

        override val scopes: List<String>
            get() = this@AuthorizationClient.scopes

        override var authContextId: String?
            get() = secureData.authContextId
            set(value) {
                // Written in a blocking transaction, so later challenge requests that read
                // authContextId from SecureData see the new value.
                secureData.transactionBlocking { authContextId = value }
            }

        /**
         * The same test as ensureClientActivated.
         */
        override val isActivationRequired: Boolean
            get() = secureData.clientId == null || secureData.clientSecret == null

        override val smsAppHash: String?
            get() = this@AuthorizationClient.smsAppHash

        override fun saveClientIdAndSecret(clientId: String, clientSecret: String) {
            secureData.transactionBlocking {
                this.clientId = clientId
                this.clientSecret = clientSecret
            }
        }

        override fun storeAccessAndRefreshTokens(response: AuthorizationService.AccessAndRefreshTokenResponse, restricted: Boolean) {
            this@AuthorizationClient.storeAccessAndRefreshTokens(response, restricted)
            // Tokens stored by the HTTP layer also clear the app lock, which the outer
            // storeAccessAndRefreshTokens does not do.
            applicationLocked = false
        }

        override fun deleteAllData() {
            // Asynchronous, unlike the other deletions here.
            secureData.deleteAllDataAsync()
        }

        override fun deleteTokenData() {
            this@AuthorizationClient.deleteTokenData()
        }

        /**
         * Enables one authenticator and stores its handle and the user pseudonym in one
         * transaction. The other authenticator's settings are left as they are.
         */
        override fun storeFidoRegistration(fidoAuthenticatorType: FidoAuthenticatorType, registrationHandle: String, userIdPseudonym: String) {
            secureData.transactionBlocking {
                when (fidoAuthenticatorType) {
                    FidoAuthenticatorType.BIOMETRIC -> {
                        isFidoBiometricEnabled = true
                        fidoBiometricRegistrationHandle = registrationHandle
                    }
                    FidoAuthenticatorType.SCREEN_LOCK -> {
                        isFidoScreenLockEnabled = true
                        fidoScreenLockRegistrationHandle = registrationHandle
                    }
                }
                this.userIdPseudonym = userIdPseudonym
            }
        }
    }

    companion object {
        /** The access token is refreshed when it has less than this left. */
        private const val TOKEN_EXPIRY_MARGIN_MILLIS = 60_000L

        const val ARG_CAPTCHA_CALLING_CONTEXT = "ARG_CAPTCHA_CALLING_CONTEXT"

        /**
         * Maps each slot to its latest client and is safe for clients made on different threads.
         * Entries are never removed, but a collected client reads as null.
         */
        private val clientsBySlot = java.util.concurrent.ConcurrentHashMap<Int, WeakReference<AuthorizationClient>>()

        /** The client last made for an identity slot, while it is alive. */
        @JvmStatic
        fun forIdentitySlot(identitySlot: Int): AuthorizationClient? = clientsBySlot[identitySlot]?.get()

        /**
         * The scopes requested with sign-in while scopes is left unchanged.
         */
        @JvmField
        val DEFAULT_SCOPES: List<String> = listOf("openid", "profile", "email", "phone", "api_platform")
    }
}
