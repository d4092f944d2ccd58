package com.intuit.spc.authorization.biometric

enum class BiometricType {
    FINGERPRINT,
    FACE,
    UNKNOWN
}
