package com.intuit.spc.authorization

/**
 * Switches for testing the client; all off by default.
 */
class TestingConfiguration {
    enum class LocalBiometricTimeLimit {
        NEVER,
        WITHIN_TWENTY_SECONDS,
        DEFAULT
    }

    var forceEmailUpdate: Boolean = false
    var forcePhoneUpdate: Boolean = false
    var forceFullNameUpdate: Boolean = false
    var skipSignIn: Boolean = false
    var skipRecordContactInfo: Boolean = false
    var forceDisplaySecretDebugButton: Boolean = false
    var forceRiskProfilingFailure: Boolean = false
    /** When positive, replaces the password-required timer length (ms). */
    var passwordTimerOverride: Long = 0
    var localBiometricTimeLimit: LocalBiometricTimeLimit = LocalBiometricTimeLimit.DEFAULT
    var displayKeyHashOnFidoError: Boolean = false
}
