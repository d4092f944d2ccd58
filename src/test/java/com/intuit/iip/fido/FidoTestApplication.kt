package com.intuit.iip.fido

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.PasscodeProtectedApplication
import com.intuit.spc.authorization.dto.IdentityEnvironment

/**
 * The app as the FIDO screens see it: a FidoApplication behind the app lock (as the app's own is) whose default client
 * talks to the servers the test points the base URL properties at.
 */
class FidoTestApplication : PasscodeProtectedApplication() {
    val client: AuthorizationClient by lazy {
        AuthorizationClient(this, IdentityEnvironment.PROD, "app-token", 0, "offering", "asset")
    }

    override fun getDefaultAuthorizationClient(): AuthorizationClient = client
}
