package com.intuit.spc.authorization

import com.intuit.spc.authorization.AuthTestSupport.newClient
import com.intuit.spc.authorization.AuthTestSupport.waitFor
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler
import com.intuit.spc.authorization.handshake.RetrieveWebSessionHydrationUrlCompletionHandler
import com.intuit.spc.authorization.handshake.SignInCompletionHandler
import com.intuit.spc.authorization.handshake.SignUpCompletionHandler
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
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
import java.lang.ref.WeakReference
import java.net.URL
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.identity.IdentityServerStandIn

/** The client's jobs against the identity-server stand-in (J1, J3, J4, J6-J11, J20). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthorizationClientTest {
    private lateinit var standIn: IdentityServerStandIn

    @Before
    fun setUp() {
        standIn = AuthTestSupport.startStandIn()
        standIn.addUser("jane", "jane@example.com", "+16135550100", "Secret12")
    }

    @After
    fun tearDown() = AuthTestSupport.stopStandIn(standIn)

    private fun signIn(client: AuthorizationClient, username: String, password: String): RequestAccessTokenAsyncTask.Result {
        var result: RequestAccessTokenAsyncTask.Result? = null
        client.signInAsync(username, password, null, null, object : SignInCompletionHandler {
            override fun signInStarted() = Unit
            override fun signInCompleted(r: RequestAccessTokenAsyncTask.Result) { result = r }
            override fun signInChallengeRequired(r: RequestAccessTokenAsyncTask.Result) { result = r }
        })
        waitFor { result != null }
        return result!!
    }

    @Test
    fun clientCredentialsSignInActivatesTheClientAndLeavesUserSignedOut() {
        val client = newClient()
        var result: RequestAccessTokenAsyncTask.Result? = null
        client.signInWithClientCredentialsAsync(object : SignInCompletionHandler {
            override fun signInStarted() = Unit
            override fun signInCompleted(r: RequestAccessTokenAsyncTask.Result) { result = r }
            override fun signInChallengeRequired(r: RequestAccessTokenAsyncTask.Result) { result = r }
        })
        waitFor { result != null }
        assertNull(result!!.error)
        assertNotNull(client.secureData.clientId)
        assertEquals(AuthorizationState.SIGNED_OUT, client.authorizationState)
        assertNull(client.checkAuthorization().webRequestAuthorizationHeaders)
    }

    @Test
    fun identifierFirstSignInPassesPasswordChallengeThenGetsTokens() = runBlocking {
        val client = newClient()
        val appToken = client.httpClient.requestAccessTokenWithClientCredentials().accessToken
        val policies = IdentifierFirstSignInFragment.getIdentifierFirstPolicyList(AccountIdentifier("jane@example.com", IdentifierType.USERNAME_OR_EMAIL, true))
        val first = client.httpClient.evaluateAuth(null, policies, "https://r", true, appToken)
        assertEquals(AuthChallenge.PASSWORD, (first as EvaluateAuthResult.ChallengeRequired).challengeOptions.single().type)

        var failure: Exception? = null
        var passed = false
        val handler = object : VerifySignInChallengeCodeCompletionHandler {
            override fun verifySignInChallengeCodePassed(result: VerifySignInChallengeCodeAsyncTask.Result) { passed = true }
            override fun verifySignInChallengeCodeFailed(result: VerifySignInChallengeCodeAsyncTask.Result) { failure = result.error }
        }
        client.verifySignInChallengeCodeAsync("wrong", BaseMFATransaction.ChallengeType.PASSWORD, handler, false, appToken)
        waitFor { failure != null }
        assertEquals(IdentityServerException.IdentityServerErrorType.INVALID_CREDENTIALS, (failure as IdentityServerException).identityServerErrorType)

        client.verifySignInChallengeCodeAsync("Secret12", BaseMFATransaction.ChallengeType.PASSWORD, handler, false, appToken)
        waitFor { passed }
        assertTrue(client.httpClient.evaluateAuth(null, policies, "https://r", true, appToken) is EvaluateAuthResult.Passed)
        assertEquals(AuthorizationState.SIGNED_IN, client.authorizationState)
        assertTrue(client.webRequestAuthorizationHeaders["Authorization"]!!.startsWith("Bearer "))
    }

    @Test
    fun passwordSignInRefusesWrongPasswordAndRefreshesExpiredToken() {
        val client = newClient()
        assertNotNull(signIn(client, "jane", "nope").error)
        assertEquals(AuthorizationState.SIGNED_OUT, client.authorizationState)

        standIn.accessTokenLifetimeSeconds = 1 // expires within the refresh margin
        assertNull(signIn(client, "jane", "Secret12").error)
        val firstToken = client.secureData.accessToken
        standIn.accessTokenLifetimeSeconds = 3600
        val header = client.checkAuthorization().webRequestAuthorizationHeaders!!["Authorization"]
        assertTrue(header != "Bearer $firstToken")
        // The encrypted store keeps the session for a client made later (J20).
        assertEquals(AuthorizationState.SIGNED_IN, newClient().authorizationState)
    }

    @Test
    fun signUpThenSignInWithTheSamePasswordThenSignOut() {
        val client = newClient()
        var signedUpAs: String? = null
        var error: Exception? = null
        var done = false
        val handler = object : SignUpCompletionHandler {
            override fun signUpStarted() = Unit
            override fun signUpCompleted(username: String?, userIdPseudonym: String?, scopes: Collection<String>?, e: Exception?) {
                signedUpAs = username; error = e; done = true
            }
            override fun signUpCaptchaRequired() = Unit
        }
        client.signUpAsync("max@example.com", "maxuser", "Passw0rd!", null, null, null, null, "CA", null,
            WeakReference(handler), WeakReference<SignInCompletionHandler>(null))
        waitFor { done }
        assertNull(error)
        assertEquals("maxuser", signedUpAs)

        val other = newClient(slot = 5)
        assertNull(signIn(other, "max@example.com", "Passw0rd!").error)
        var signedOut = false
        other.signOutAsync { signedOut = it == null }
        waitFor { signedOut }
        assertEquals(AuthorizationState.SIGNED_OUT, other.authorizationState)
    }

    @Test
    fun hydrationUrlAndStepUpComplianceForSignedInUser() {
        val client = newClient()
        signIn(client, "jane", "Secret12")
        var url: URL? = null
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
        assertTrue(url.toString().contains("target=https%3A%2F%2Fweb.example%2Fhome"))
        assertEquals(true, compliant)
    }
}
