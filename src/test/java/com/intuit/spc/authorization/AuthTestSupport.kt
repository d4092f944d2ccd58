package com.intuit.spc.authorization

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.SignInCompletionHandler
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask
import org.robolectric.Shadows.shadowOf
import standin.identity.IdentityServerStandIn

/** Starts the identity-server stand-in, points the QA environment at it and makes clients. */
object AuthTestSupport {
    /**
     * Each key becomes a system property named key + "_" + environment, set to the server's base
     * URL plus the path. Only the captcha URL has a path after the base.
     */
    private val keys = mapOf(
        "authorization_server_base_url" to "", "access_server_base_url" to "", "accounts_server_base_url" to "",
        "configuration_server_base_url" to "", "problem_reports_base_url" to "", "sign_in_captcha_url" to "app/captcha"
    )

    /** Points the [environment] (the tests' QA, the app's PRODTAX) at a new stand-in. */
    fun startStandIn(environment: String = "QA"): IdentityServerStandIn {
        // The host has no AndroidKeyStore: the device key store stand-ins hold the store's key.
        standin.fido.SoftwareKeyStoreProvider.install()
        val standIn = IdentityServerStandIn.start(0)
        // For example, in "QA" the key authorization_server_base_url becomes the property
        // authorization_server_base_url_QA, set to baseUrl().
        keys.forEach { (key, path) -> System.setProperty("${key}_$environment", standIn.baseUrl() + path) }
        return standIn
    }

    fun stopStandIn(standIn: IdentityServerStandIn, environment: String = "QA") {
        standIn.stop()
        // Clears the same property names so a later test does not reach a stopped server.
        keys.keys.forEach { System.clearProperty("${it}_$environment") }
    }

    fun newClient(slot: Int = 0): AuthorizationClient =
        AuthorizationClient(RuntimeEnvironment.getApplication(), IdentityEnvironment.QA, "app-token", slot, "app.test", "1234")

    /** Classic sign-in with user id and password through the client. */
    fun signIn(client: AuthorizationClient, username: String, password: String): RequestAccessTokenAsyncTask.Result {
        var result: RequestAccessTokenAsyncTask.Result? = null
        client.signInAsync(username, password, null, null, object : SignInCompletionHandler {
            override fun signInStarted() = Unit
            override fun signInCompleted(r: RequestAccessTokenAsyncTask.Result) { result = r }
            override fun signInChallengeRequired(r: RequestAccessTokenAsyncTask.Result) { result = r }
        })
        // The handler is called on the main looper, so result only gets set while waitFor runs
        // that looper.
        waitFor { result != null }
        // Either callback ends the wait, so a challenge also returns here. Callers check error
        // themselves.
        return result!!
    }

    /** Runs the main looper until [done] holds (callbacks come back on the main thread). */
    fun waitFor(timeoutMillis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            // Throws IllegalStateException once the deadline passes and done is still false.
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // idle() runs queued main-thread work. The sleep gives background requests time to
            // finish between polls.
            Thread.sleep(10)
        }
    }
}
