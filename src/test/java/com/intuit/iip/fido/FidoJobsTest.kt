/*
 * Drives FIDO registration, authentication, deregistration and the unlock screen under
 * Robolectric. Each test gets a fresh identity server with one user, a FidoStandInServer bound to
 * it whose base URL replaces the PROD base URLs of four services through system properties, and
 * the test application's client signed in with that user's tokens. withPrompt runs a suspend call
 * inside FidoTestDevice with an answer for the biometric prompt, success by default, and every
 * test begins with register(). A local broadcast receiver collects the actions of unlock outcomes
 * so tests can assert on them.
 */
package com.intuit.iip.fido

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dorrotro.android.fido.FidoBiometricPromptShadow
import com.dorrotro.android.fido.FidoTestDevice
import com.intuit.iip.fido.android.unlock.FidoApplicationUnlockActivity
import com.intuit.spc.authorization.AuthTestSupport
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.fido.FidoStandInServer
import standin.fido.SoftwareKeyStoreProvider
import java.time.Duration

/**
 * The FIDO jobs as the sign-in screens reach them: the client FidoApplication hands out
 * (NnlFidoClient over the UAF SDK and the server transactions of the authorization client), and
 * the unlock screen, against the FIDO server stand-in, for a user signed in at the identity stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FidoTestApplication::class, shadows = [FidoBiometricPromptShadow::class])
class FidoJobsTest {
    /**
     * JUnit makes a new instance per test, so these initialisers start a separate identity server
     * for each test; tearDown stops it.
     */
    private val identity = AuthTestSupport.startStandIn()
    private val jane = identity.addUser("jane", "jane@example.com", null, "Secret12")
    private val server = FidoStandInServer(identity)
    private lateinit var app: FidoTestApplication
    private lateinit var screen: ActivityController<FragmentActivity>
    /**
     * A getter, so it always returns the activity of the current screen controller.
     */
    private val activity get() = screen.get()
    private val broadcasts = mutableListOf<String>()
    /**
     * The prompt callbacks do nothing; the tests watch the prompt through
     * FidoBiometricPromptShadow instead.
     */
    private val prompts = object : IFidoPromptListener {
        override fun promptShown() {}
        override fun promptDismissed() {}
    }

    @Before
    fun setUp() {
        // The token comes through a separate client in slot 7; the other-user test signs in
        // through slot 8.
        val token = accessTokenOf("jane", "Secret12", 7)
        FidoTestDevice.setUp()
        server.start()
        // Each of the four services now resolves its PROD base URL to the FIDO server.
        for (service in listOf("authorization", "access", "accounts", "configuration")) {
            System.setProperty("${service}_server_base_url_PROD", server.baseUrl())
        }
        app = RuntimeEnvironment.getApplication() as FidoTestApplication
        app.client.httpClient.authProvider.saveClientIdAndSecret("client-id", "client-secret")
        signInWith(token)
        // A plain FragmentActivity hosts getFidoClient, and its lifecycle is what the background
        // test replays.
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Registered for only these two actions; the unlock test expects exactly the
        // challenge-passed one.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts.add(intent.action!!)
            }
        }, IntentFilter().apply {
            addAction("ACTION_FINGERPRINT_CHALLENGE_PASSED")
            addAction("ACTION_FINGERPRINT_FAILURE_SIGN_OUT")
        })
    }

    @After
    fun tearDown() {
        // The FIDO server is stopped first, then the identity server it was built on.
        server.stop()
        AuthTestSupport.stopStandIn(identity)
    }

    /** The access token of a password sign-in at the identity stand-in (through a client of its own). */
    private fun accessTokenOf(username: String, password: String, slot: Int): String =
        AuthTestSupport.newClient(slot).also { AuthTestSupport.signIn(it, username, password) }.secureData.accessToken!!

    /**
     * Replaces whatever session the application client holds with these tokens; the other-user
     * test uses it to switch users.
     */
    private fun signInWith(accessToken: String) = app.client.storeAccessAndRefreshTokens(
        AuthorizationService.AccessAndRefreshTokenResponse(accessToken, "bearer", 3600, "refresh", 86400, null), false)

    /**
     * runBlocking turns the suspend FIDO call into the synchronous block FidoTestDevice.run
     * expects, together with the prompt answer, which by default makes the prompt succeed.
     */
    private fun <T> withPrompt(answer: Runnable = Runnable { FidoBiometricPromptShadow.succeed() }, block: suspend () -> T): T =
        FidoTestDevice.run({ runBlocking { block() } }, answer)

    private fun register(): FidoStandInServer.Registration {
        val result = withPrompt { app.getFidoClient(activity).register(FidoAuthenticatorType.BIOMETRIC, prompts) }
        assertEquals(FidoResult.Success, result)
        // single() fails unless the server holds exactly one registration.
        return server.registrations.values.single()
    }

    @Test
    fun register_keepsTheServerHandleAndEnablesBiometricSignIn() {
        val reg = register()

        // The client keeps the server's handle and the pseudonym, which must equal the signed-in
        // user's.
        assertEquals(reg.handle, app.client.secureData.fidoBiometricRegistrationHandle)
        assertEquals(jane.userIdPseudonym, reg.pseudonym)
        assertEquals(reg.pseudonym, app.client.secureData.userIdPseudonym)
        assertTrue(app.client.isBiometricLockingEnabled)
    }

    @Test
    fun authenticate_signsInWithTheTokensOfTheServerCode() {
        register()

        val result = withPrompt { app.getFidoClient(activity).authenticate(FidoAuthenticatorType.BIOMETRIC, prompts) }

        assertEquals(FidoResult.Success, result)
        // The fido-access- prefix shows that the access token was replaced by one issued through
        // the FIDO flow.
        assertTrue(app.client.secureData.accessToken!!.startsWith("fido-access-"))
        assertTrue(server.calls.any { it.contains("grant") || it.endsWith("tokens/bearer") })
    }

    @Test
    fun deregister_removesTheServerRegistrationThenTheLocalKeys() {
        register()
        val client = app.getFidoClient(activity)

        // Counts only keystore aliases shaped like a UUID, 36 hex digits and hyphens.
        val registrationKey = Regex("[0-9a-f-]{36}")
        assertEquals(1, SoftwareKeyStoreProvider.ENTRIES.keys.count { it.matches(registrationKey) })

        // The server deregistration, which also clears the stored handle, is checked before the
        // local keys are deleted in a separate call.
        assertEquals(FidoResult.Success, withPrompt { client.deregister(FidoAuthenticatorType.BIOMETRIC) })
        assertTrue(server.registrations.isEmpty())
        assertNull(app.client.secureData.fidoBiometricRegistrationHandle)

        assertEquals(FidoResult.Success, withPrompt { client.deleteLocalRegistrations() })
        assertEquals(0, SoftwareKeyStoreProvider.ENTRIES.keys.count { it.matches(registrationKey) })
    }

    @Test
    fun deregister_byAnotherSignedInUserIsRefused() {
        val reg = register()
        identity.addUser("joe", "joe@example.com", null, "Joe12345")
        // Switches the client to the second user, leaving the first user's registration in place.
        signInWith(accessTokenOf("joe", "Joe12345", 8))

        assertTrue(withPrompt { app.getFidoClient(activity).deregister(FidoAuthenticatorType.BIOMETRIC) } is FidoResult.Failure)
        // The remaining registration equals the one from register(), so the refused call changed
        // nothing on the server.
        assertEquals(reg, server.registrations.values.single())
    }

    @Test
    fun unlock_authenticatesWithTheRegisteredBiometricAndLetsTheUserIn() {
        register()
        val intent = Intent(app, FidoApplicationUnlockActivity::class.java)
            .putExtra("FidoAuthenticatorType", FidoAuthenticatorType.BIOMETRIC)
        val unlock = Robolectric.buildActivity(FidoApplicationUnlockActivity::class.java, intent).setup().get()

        // Polls for up to 30 seconds, idling the main looper 10 ms at a time and accepting the
        // prompt whenever it is showing.
        val deadline = System.currentTimeMillis() + 30000
        while (!unlock.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (FidoBiometricPromptShadow.isShowing()) FidoBiometricPromptShadow.succeed()
            Thread.sleep(5)
        }

        assertTrue(unlock.isFinishing)
        // Exactly one broadcast is expected; a sign-out failure would have added the other action.
        assertEquals(listOf("ACTION_FINGERPRINT_CHALLENGE_PASSED"), broadcasts)
    }

    @Test
    fun unlock_isShownOnReturnFromTheBackgroundAfterAConfigurationChangeTheScreenHandledItself() {
        register()
        // The application, not the screen, receives the configuration change, as happens when the
        // screen handles it itself.
        app.onConfigurationChanged(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })

        // Sending the screen to the background and back is expected to start the unlock screen.
        screen.pause().stop()
        screen.start().resume()

        // nextStartedActivity is null if nothing was started, and the ?. chain then yields null,
        // which fails the comparison.
        assertEquals(FidoApplicationUnlockActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun authenticate_cancelAtThePromptIsACancelNotAFailure() {
        register()

        // The prompt answers with the user-cancel error instead of succeeding, and the result must
        // be Cancel rather than a Failure.
        val result = withPrompt(Runnable { FidoBiometricPromptShadow.error(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) }) {
            app.getFidoClient(activity).authenticate(FidoAuthenticatorType.BIOMETRIC, prompts)
        }

        assertEquals(FidoResult.Cancel, result)
    }

    @Test
    fun authenticate_withAnInvalidatedKey_failsWithTheKeyMessageAndDeregisters() {
        register()
        // Invalidating every keystore entry makes the next use of the registration key fail.
        SoftwareKeyStoreProvider.ENTRIES.keys.forEach { SoftwareKeyStoreProvider.invalidate(it) }

        val result = withPrompt { app.getFidoClient(activity).authenticate(FidoAuthenticatorType.BIOMETRIC, prompts) }

        assertTrue(result is FidoResult.Failure)
        // The failure carries the application's key-disappeared message, and the client also
        // deregisters on the server and clears its stored handle.
        assertEquals(app.getString(com.intuit.spc.authorization.R.string.key_disappeared_permanently_generic_message),
            (result as FidoResult.Failure).throwable.message)
        assertTrue(server.calls.any { it.endsWith("/v1/uaf/dereg") })
        assertTrue(server.registrations.isEmpty())
        assertNull(app.client.secureData.fidoBiometricRegistrationHandle)
    }
}
