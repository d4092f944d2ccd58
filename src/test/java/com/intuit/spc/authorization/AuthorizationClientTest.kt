/*
 * Runs AuthorizationClient against an IdentityServerStandIn that is started before each test with
 * one user (password Secret12) and stopped after it. The async client calls report back through
 * completion handlers that write into local variables. The test then polls with waitFor until a
 * handler has run and asserts on what it stored. The coroutine tests call the httpClient request
 * functions directly inside runBlocking. Together the tests cover app-only sign-in, the
 * identifier-first password challenge, token refresh and persistence, keeping the password out of
 * logs, sign-out, cancellation, an unreadable store, the web-session hydration URL and the
 * compliance check.
 */
package com.intuit.spc.authorization

import android.content.Context
import com.intuit.spc.authorization.AuthTestSupport.newClient
import com.intuit.spc.authorization.AuthTestSupport.signIn
import com.intuit.spc.authorization.AuthTestSupport.waitFor
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler
import com.intuit.spc.authorization.handshake.RetrieveWebSessionHydrationUrlCompletionHandler
import com.intuit.spc.authorization.handshake.SignInCompletionHandler
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.requests.EvaluateAuthResult
import com.intuit.spc.authorization.handshake.internal.http.requests.evaluateAuth
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask
import com.intuit.spc.authorization.ui.signin.identifierfirst.AccountIdentifier
import com.intuit.spc.authorization.ui.signin.identifierfirst.IdentifierFirstSignInFragment
import com.intuit.spc.authorization.ui.signin.identifierfirst.IdentifierType
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.util.Collections
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.identity.IdentityServerStandIn

/** The client's jobs against the identity-server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthorizationClientTest {
    /**
     * A new instance is made in setUp for every test, so users and settings such as
     * accessTokenLifetimeSeconds never carry over from one test to the next.
     */
    private lateinit var standIn: IdentityServerStandIn

    @Before
    fun setUp() {
        standIn = AuthTestSupport.startStandIn()
        // Every sign-in below uses this username or e-mail address together with this password.
        standIn.addUser("jane", "jane@example.com", "+16135550100", "Secret12")
    }

    @After
    fun tearDown() = AuthTestSupport.stopStandIn(standIn)

    @Test
    fun clientCredentialsSignInActivatesTheClientAndLeavesUserSignedOut() {
        val client = newClient()
        // Stays null until either callback fires, which is what ends the waitFor below.
        var result: RequestAccessTokenAsyncTask.Result? = null
        client.signInWithClientCredentialsAsync(object : SignInCompletionHandler {
            override fun signInStarted() = Unit
            override fun signInCompleted(r: RequestAccessTokenAsyncTask.Result) { result = r }
            // Both the completion callback and the challenge callback store the result, so the
            // wait ends either way and the error assertion decides the outcome.
            override fun signInChallengeRequired(r: RequestAccessTokenAsyncTask.Result) { result = r }
        })
        waitFor { result != null }
        assertNull(result!!.error)
        assertNotNull(client.secureData.clientId)
        // A client-credentials token belongs to the app, not to a user, so the state stays
        // SIGNED_OUT and checkAuthorization gives no web headers.
        assertEquals(AuthorizationState.SIGNED_OUT, client.authorizationState)
        assertNull(client.checkAuthorization().webRequestAuthorizationHeaders)
    }

    @Test
    fun identifierFirstSignInPassesPasswordChallengeThenGetsTokens() = runBlocking {
        val client = newClient()
        // This app token is passed as the bearer token to evaluateAuth and to both verify calls.
        val appToken = client.httpClient.requestAccessTokenWithClientCredentials().accessToken
        val policies = IdentifierFirstSignInFragment.getIdentifierFirstPolicyList(AccountIdentifier("jane@example.com", IdentifierType.USERNAME_OR_EMAIL, true))
        // This is the first evaluation, before any challenge has been answered; single() throws
        // unless exactly one option is offered, and that option must be PASSWORD.
        val first = client.httpClient.evaluateAuth(null, policies, "https://r", true, appToken)
        assertEquals(AuthChallenge.PASSWORD, (first as EvaluateAuthResult.ChallengeRequired).challengeOptions.single().type)

        var failure: Exception? = null
        var passed = false
        // One handler serves both attempts: the wrong password sets failure, and the right
        // password sets passed.
        val handler = object : VerifySignInChallengeCodeCompletionHandler {
            override fun verifySignInChallengeCodePassed(result: VerifySignInChallengeCodeAsyncTask.Result) { passed = true }
            override fun verifySignInChallengeCodeFailed(result: VerifySignInChallengeCodeAsyncTask.Result) { failure = result.error }
        }
        // The wrong password goes first and must fail with INVALID_CREDENTIALS before the correct
        // password is tried.
        client.verifySignInChallengeCodeAsync("wrong", BaseMFATransaction.ChallengeType.PASSWORD, handler, false, appToken)
        waitFor { failure != null }
        assertEquals(IdentityServerException.IdentityServerErrorType.INVALID_CREDENTIALS, (failure as IdentityServerException).identityServerErrorType)

        client.verifySignInChallengeCodeAsync("Secret12", BaseMFATransaction.ChallengeType.PASSWORD, handler, false, appToken)
        waitFor { passed }
        // Repeating the same evaluation after the password passed now returns Passed, which shows
        // the server recorded the answered challenge.
        assertTrue(client.httpClient.evaluateAuth(null, policies, "https://r", true, appToken) is EvaluateAuthResult.Passed)
        assertEquals(AuthorizationState.SIGNED_IN, client.authorizationState)
        assertTrue(client.webRequestAuthorizationHeaders["Authorization"]!!.startsWith("Bearer "))
    }

    @Test
    fun passwordSignInRefusesWrongPasswordAndRefreshesExpiredToken() {
        val client = newClient()
        // A refused sign-in returns a non-null error and leaves the client SIGNED_OUT.
        assertNotNull(signIn(client, "jane", "nope").error)
        assertEquals(AuthorizationState.SIGNED_OUT, client.authorizationState)

        standIn.accessTokenLifetimeSeconds = 1 // expires within the refresh margin
        assertNull(signIn(client, "jane", "Secret12").error)
        val firstToken = client.secureData.accessToken
        // firstToken was issued with a 1-second lifetime; raising the lifetime before the check
        // makes the refreshed token a long-lived one.
        standIn.accessTokenLifetimeSeconds = 3600
        // Calling checkAuthorization is what triggers the refresh here, so the header must carry a
        // token other than firstToken.
        val header = client.checkAuthorization().webRequestAuthorizationHeaders!!["Authorization"]
        assertTrue(header != "Bearer $firstToken")
        // The encrypted store keeps the session for a client made later.
        assertEquals(AuthorizationState.SIGNED_IN, newClient().authorizationState)
    }

    @Test
    fun withLoggingOnAtTheWarnLevelThePasswordStaysOutOfTheFlightRecorder() {
        // As the app does: the SDK's logging on, at the default WARN level, sensitive logging not asked for.
        Logger.getInstance().setLoggingEnabled(true)
        // Logger is a shared instance, so finally turns logging back off even when the assertion
        // fails, keeping it off for later tests.
        try {
            val client = newClient()
            assertNull(signIn(client, "jane", "Secret12").error)
            // The recorder's whole history is written into a StringWriter, and that text is
            // searched for the literal password.
            val history = StringWriter().also { FlightRecorder.writeLogHistoryWith(PrintWriter(it)) }.toString()
            assertFalse(history.contains("Secret12"))
        } finally {
            Logger.getInstance().setLoggingEnabled(false)
        }
    }

    @Test
    fun signOutForgetsTheSession() {
        val client = newClient()
        assertNull(signIn(client, "jane", "Secret12").error)
        var signedOut = false
        // The callback gets null on success; any other value leaves signedOut false, so waitFor
        // keeps polling.
        client.signOutAsync { signedOut = it == null }
        waitFor { signedOut }
        assertEquals(AuthorizationState.SIGNED_OUT, client.authorizationState)
    }

    @Test
    fun cancellingARequestInFlightEndsItAsCancelledNotAsANetworkError() = runBlocking {
        // A server that takes the connection and never answers keeps the request in flight.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silentServer ->
            silentServer.soTimeout = 15_000
            // Points the authorization base URL property at the silent socket before newClient, so
            // the client built next sends its requests there.
            System.setProperty("authorization_server_base_url_QA", "http://127.0.0.1:${silentServer.localPort}/")
            val client = newClient()
            var thrown: Throwable? = null
            // The request runs on the IO dispatcher so that runBlocking's thread stays free to
            // accept the connection; the catch records whatever ends the request.
            val request = launch(Dispatchers.IO) {
                try { client.httpClient.requestAccessTokenWithClientCredentials() } catch (t: Throwable) { thrown = t }
            }
            // accept returns only once the client has connected, so the cancel lands while the
            // request is in flight; join waits until the catch has stored the throwable.
            silentServer.accept().use {
                request.cancel()
                request.join()
            }
            // The message "$thrown" shows the actual throwable if the assertion fails.
            assertTrue("$thrown", thrown is CancellationException)
        }
    }

    @Test
    fun aStoreThatCannotBeReadIsDeletedAndReportedAsAProblem() {
        // Plain text is written where the client's store file lives before the client is created,
        // so newClient finds data it cannot read.
        File(RuntimeEnvironment.getApplication().getDir("Authorization", Context.MODE_PRIVATE), "identity0v3").writeText("not a store")
        assertEquals(AuthorizationState.SIGNED_OUT, newClient().authorizationState)
        // The problem report reaches the server asynchronously, so the test polls for it.
        waitFor { standIn.problemReports().isNotEmpty() }
        assertTrue(standIn.problemReports()[0].contains("DataProtection failed to load datastore"))
    }

    @Test
    fun hydrationUrlAndStepUpComplianceForSignedInUser() {
        val client = newClient()
        signIn(client, "jane", "Secret12")
        var url: URL? = null
        // Both requests are started before a single wait, so they run at the same time; the
        // failure callbacks rethrow the error.
        client.retrieveWebSessionHydrationUrlAsync(URL("https://web.example/home"), "123", null, object : RetrieveWebSessionHydrationUrlCompletionHandler {
            override fun retrieveCompleted(hydrationUrl: URL) { url = hydrationUrl }
            override fun retrieveFailed(error: Exception) = throw error
        })
        var compliant: Boolean? = null
        client.checkAuthComplianceAsync(null, Collections.singletonList("STEP_UP"), object : CheckAuthComplianceCompletionHandler {
            override fun checkAuthComplianceCompleted(isCompliant: Boolean) { compliant = isCompliant }
            override fun checkAuthComplianceFailed(error: Exception) = throw error
        })
        waitFor { url != null && compliant != null }
        // The target URL appears percent-encoded as the target query parameter.
        assertTrue(url.toString().contains("target=https%3A%2F%2Fweb.example%2Fhome"))
        assertEquals(false, compliant)   // a password sign-in has not stepped up
    }
}
