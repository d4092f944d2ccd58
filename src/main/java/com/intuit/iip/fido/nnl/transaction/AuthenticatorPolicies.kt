/*
 * Maps each authenticator type to the policy name sent with UAF auth requests.
 */
package com.intuit.iip.fido.nnl.transaction

import com.intuit.iip.fido.FidoAuthenticatorType

internal val FidoAuthenticatorType.nnlPolicy
    get() = when (this) {
        FidoAuthenticatorType.BIOMETRIC -> "AndroidFingerprint"
        FidoAuthenticatorType.SCREEN_LOCK -> "AndroidLockScreen"
    }
