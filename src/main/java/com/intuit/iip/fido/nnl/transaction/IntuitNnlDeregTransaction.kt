/*
 * Deregisters a FIDO UAF authenticator with the server, then clears its local state. dereg builds
 * a request from the stored registration handle for the configured authenticator type, or with no
 * handle when the type is null, and awaits the server call. A finally block always runs cleanup,
 * which disables the matching lock or clears both stored handles, then deletes the lock duration
 * if no FIDO authenticator is still enabled.
 */
package com.intuit.iip.fido.nnl.transaction

import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoAuthenticatorType.BIOMETRIC
import com.intuit.iip.fido.FidoAuthenticatorType.SCREEN_LOCK
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService

class IntuitNnlDeregTransaction constructor(
    private val authClient: AuthorizationClient,
    private val accountsService: AccountsService,
    private val fidoAuthenticatorType: FidoAuthenticatorType?
) : INnlDeregTransaction {

    override suspend fun dereg(message: String) {
        try {
            // A missing stored handle makes the !! throw before any server call, but the finally
            // block still runs cleanup.
            val request = when (fidoAuthenticatorType) {
                BIOMETRIC -> AccountsService.UafDeregRequest(
                    authClient.secureData.fidoBiometricRegistrationHandle!!,
                    message)
                SCREEN_LOCK -> AccountsService.UafDeregRequest(
                    authClient.secureData.fidoScreenLockRegistrationHandle!!,
                    message)
                null -> AccountsService.UafDeregRequest(null, message)
            }

            accountsService.uafDereg(request).await()
        } finally {
            // local registration data is cleared whether or not the server call succeeded
            cleanup()
        }
    }

    /**
     * The enabled check in run happens only after the type-specific disabling or handle clearing
     * has been started.
     */
    private fun cleanup(): Unit = when(fidoAuthenticatorType) {
        BIOMETRIC -> authClient.disableBiometricLocking()
        SCREEN_LOCK -> authClient.disableScreenLocking()
        null -> authClient.secureData.transactionAsync {
            fidoBiometricRegistrationHandle = null
            fidoScreenLockRegistrationHandle = null
        }
    }.run {
        // drop the lock duration once no FIDO authenticator is enabled anymore
        if (!authClient.checkFidoEnabledInternal()) {
            authClient.deleteLockDuration()
        }
    }
}
