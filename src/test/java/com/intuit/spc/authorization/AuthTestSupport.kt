package com.intuit.spc.authorization

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.intuit.spc.authorization.dto.IdentityEnvironment
import org.robolectric.Shadows.shadowOf
import standin.identity.IdentityServerStandIn

/** Starts the identity-server stand-in, points the QA environment at it and makes clients. */
object AuthTestSupport {
    private val keys = listOf(
        "authorization_server_base_url", "access_server_base_url", "accounts_server_base_url", "configuration_server_base_url"
    )

    fun startStandIn(): IdentityServerStandIn {
        // The host has no AndroidKeyStore: the device key store stand-ins hold the store's key.
        standin.fido.SoftwareKeyStoreProvider.install()
        val standIn = IdentityServerStandIn.start(0)
        keys.forEach { System.setProperty("${it}_QA", standIn.baseUrl()) }
        return standIn
    }

    fun stopStandIn(standIn: IdentityServerStandIn) {
        standIn.stop()
        keys.forEach { System.clearProperty("${it}_QA") }
    }

    fun newClient(slot: Int = 0): AuthorizationClient =
        AuthorizationClient(RuntimeEnvironment.getApplication(), IdentityEnvironment.QA, "app-token", slot, "Intuit.test", "1234")

    /** Runs the main looper until [done] holds (callbacks come back on the main thread). */
    fun waitFor(timeoutMillis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
