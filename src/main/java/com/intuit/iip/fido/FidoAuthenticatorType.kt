package com.intuit.iip.fido

/**
 * The kind of FIDO authenticator a registration or sign-in uses: the biometric sensor or the
 * device screen lock.
 */
enum class FidoAuthenticatorType {
    /**
     * The factory methods take this to create the matching transaction.
     */
    BIOMETRIC,
    SCREEN_LOCK
}
