/*
 * Unit tests for the sign-in library's rules, run under Robolectric against a bare Application:
 * password and input validators, lockout and Bearer error texts, challenge-option mapping,
 * code-entry status, app lock, and the metrics and logging singletons. The tests that need an
 * AuthorizationClient get one from AuthTestSupport, with a server started first so the QA URL
 * properties are set, and always stopped in a finally block. The metrics listener and the Logger
 * settings are process-wide singletons, so their state outlives each test.
 */
package com.intuit.spc.authorization

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.analytics.MetricsEventListener
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.internal.BearerChallenge
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.WwwAuthenticateHeaderParser
import com.intuit.spc.authorization.handshake.internal.exception.helper.ExceptionUtility
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.getSingleConfirmationTypeFromChallengeOption
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryStatus
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryTextWatcher
import com.intuit.spc.authorization.util.SignUpSignInInputServices
import android.text.SpannableStringBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules the flows rest on: input checks, password rules, error texts, challenge dispatch, lock, metrics, logging. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthRulesTest {
    /**
     * A getter, so each use reads the application Robolectric created for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun passwordRulesNeedBothCasesLatinCharactersAndNoUserId() {
        val validator = PasswordValidator(context)
        // The user id is passed twice and the flag is false for every case, so only the password
        // and user id vary.
        fun valid(password: String, userId: String = "jane") =
            validator.isValid(PasswordValidator.ValidationContext(password, userId, userId, false))
        // Upper and lower case must both appear; the all-lower and all-upper versions fail.
        assertTrue(valid("Secret12"))
        assertFalse(valid("secret12"))
        assertFalse(valid("SECRET12"))
        // The accented letter and the euro sign make this fail, even though it mixes cases.
        assertFalse(valid("Sécret€12"))
        // "JANE" matches the user id "jane" regardless of case, so the password is rejected.
        assertFalse(valid("myJANEpass"))
        assertFalse(valid(""))
    }

    @Test
    fun signInAndSignUpInputChecks() {
        // The client is built while the server URLs are set, and the server is then stopped at
        // once; the validators below run without any network access.
        val client = AuthTestSupport.startStandIn().let { standIn ->
            try { AuthTestSupport.newClient() } finally { AuthTestSupport.stopStandIn(standIn) }
        }
        val checks = client.signUpInputValidators(SignUpSignInInputServices.FlowType.DEFAULT)
        assertTrue(checks.userIdValidator.isValid("jane"))
        // A space inside the user id makes it invalid.
        assertFalse(checks.userIdValidator.isValid("ja ne"))
        assertFalse(checks.userIdValidator.isValid(""))
        assertTrue(checks.emailAddressValidator.isValid("jane@example.com"))
        assertFalse(checks.emailAddressValidator.isValid("jane@"))
        // 257 characters is over the user id's length limit.
        assertFalse(checks.userIdValidator.isValid("j".repeat(257)))
    }

    @Test
    fun lockoutAndBearerErrorTexts() {
        // 3900 s = 3600 + 300, so one hour (singular) and 5 minutes.
        assertEquals("Your account is locked. Try again in 1 hour and 5 minutes.",
            ExceptionUtility.generateAccountLockoutErrorDescription(context, 3900))
        // 3 × 3600 + 120 = 10920 s, which reads as the plural "hours" and 2 minutes.
        assertEquals("Your account is locked. Try again in 3 hours and 2 minutes.",
            ExceptionUtility.generateAccountLockoutErrorDescription(context, 3 * 3600 + 120))
        // The header's first challenge is cast to BearerChallenge; its quoted error and
        // description fields come back with the quotes removed.
        val challenge = WwwAuthenticateHeaderParser.parse("Bearer error=\"invalid_token\", error_description=\"token expired\"").challenges[0] as BearerChallenge
        assertEquals("invalid_token", challenge.error)
        assertEquals("token expired", challenge.errorDescription)
    }

    @Test
    fun challengeOptionsMapToTheirScreensAndCodeEntryFiresAtFullLength() {
        // An SMS option maps to the SMS screen type and carries the masked destination through
        // unchanged.
        val sms = getSingleConfirmationTypeFromChallengeOption(ChallengeOption(AuthChallenge.SMS_OTP, "***-***-0100"), context)
        assertEquals("***-***-0100", (sms as SMSConfirmationType).maskedDestination)
        // The TOTP code length comes from the option's token format, here 8.
        val totp = getSingleConfirmationTypeFromChallengeOption(ChallengeOption(AuthChallenge.TIME_BASED_OTP, tokenFormat = ChallengeOption.TokenFormat(8)), context)
        assertEquals(8, (totp as GoogleAuthenticatorConfirmationType).confirmationCodeLength)
        // A CAPTCHA option has no single confirmation type, so the result is null.
        assertNull(getSingleConfirmationTypeFromChallengeOption(ChallengeOption(AuthChallenge.CAPTCHA), context))

        val status = MutableLiveData<CodeEntryStatus>()
        val entered = LiveEvent<String>()
        // The watcher expects 6 characters: 3 characters leave the status at TYPING, and 6 switch
        // it to VERIFYING and publish the code once.
        val watcher = CodeEntryTextWatcher(6, status, entered)
        watcher.afterTextChanged(SpannableStringBuilder("123"))
        assertEquals(CodeEntryStatus.TYPING, status.value)
        watcher.afterTextChanged(SpannableStringBuilder("123456"))
        assertEquals(CodeEntryStatus.VERIFYING, status.value)
        assertEquals("123456", entered.value)
    }

    @Test
    fun appLocksOnResumeWhenBiometricSignInIsOn() {
        val standIn = AuthTestSupport.startStandIn()
        try {
            val client = AuthTestSupport.newClient()
            // Stored tokens give the client a signed-in state, which the lock check needs.
            client.storeAccessAndRefreshTokens(AuthorizationService.AccessAndRefreshTokenResponse("a", "bearer", 3600, "r", 9999, null), false)
            // Without biometric sign-in the app does not lock on foreground, even after tokens are
            // stored.
            assertFalse(client.applicationWillEnterForeground())
            client.secureData.transactionBlocking { isFidoBiometricEnabled = true }
            client.lockDuration = com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal.LockDuration.IMMEDIATE
            // With biometric sign-in on and an IMMEDIATE lock duration, a single
            // background-then-foreground cycle is enough to lock.
            client.applicationDidEnterBackground()
            assertTrue(client.applicationWillEnterForeground())
            assertEquals(AuthorizationState.APPLICATION_LOCKED, client.authorizationState)
            // Unlocking returns the state to SIGNED_IN.
            client.unlockApplicationInternal()
            assertEquals(AuthorizationState.SIGNED_IN, client.authorizationState)
            // Risk profiling header on requests: adapter id and session id.
            val header = runBlocking { client.httpClient.riskProfiler.profileForHttpHeaders(null) }["intuit_risk_profiling_data"]
            // Only the header's prefix is checked, since the rest depends on session data.
            assertTrue(header!!.startsWith("local&"))
        } finally {
            AuthTestSupport.stopStandIn(standIn)
        }
    }

    @Test
    fun metricsReachAppListenersAndLoggerHonoursLevel() {
        val events = mutableListOf<Pair<String, Map<String, String>>>()
        // Both listener methods write into the same list; segment events get a prefix so the two
        // paths can be told apart.
        MetricsEventBroadcaster.addMetricsEventListener(object : MetricsEventListener {
            override fun eventOccurred(eventName: String, attributes: Map<String, String>) { events += eventName to attributes }
            override fun eventOccurredForSegment(eventName: String, attributes: Map<String, String>) { events += "segment:$eventName" to attributes }
        })
        MetricsEventBroadcaster.broadcastEvent("pageView", mapOf(MetricsAttributeName.SCREEN_ID to "Sign In"), "app.test", null)
        // The same screen id arrives under a different attribute key on each path.
        assertEquals("Sign In", events.first { it.first == "pageView" }.second["event.screen_id"])
        assertEquals("Sign In", events.first { it.first == "segment:pageView" }.second["screen"])

        val logged = mutableListOf<Logger.LogLevel>()
        // Logging must be enabled, and the level set to WARN, before the listener is attached.
        Logger.getInstance().setLoggingEnabled(true)
        Logger.getInstance().setLogLevel(Logger.LogLevel.WARN)
        Logger.getInstance().setListener(object : Logger.Listener {
            override fun log(logLevel: Logger.LogLevel, message: String, error: Throwable?) { logged += logLevel }
        })
        Logger.getInstance().logDebug("hidden")
        Logger.getInstance().logWarn("shown")
        // The listener is detached before the assertion, so no later log call on the shared Logger
        // can add to the list.
        Logger.getInstance().setListener(null)
        // Only the warning passes the WARN threshold; the debug message is dropped.
        assertEquals(listOf(Logger.LogLevel.WARN), logged)
    }
}
