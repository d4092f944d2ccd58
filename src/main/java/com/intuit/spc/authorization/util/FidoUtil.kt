package com.intuit.spc.authorization.util

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.biometric.isBiometricAuthSupported
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration

/**
 * Whether to offer biometric sign-in after a sign-in or sign-up: the device must support strong biometrics and
 * neither biometric nor screen-lock sign-in may be on already.
 */
object FidoUtil {
    @JvmOverloads
    fun shouldPromptForFidoBiometricRegistration(
        authorizationClient: AuthorizationClient,
        signUpFlowType: SignUpConfiguration.SignUpFlowType? = null
    ): Boolean {
        // If either lock is already on there is no prompt, whatever the device supports.
        if (authorizationClient.isBiometricLockingEnabled || authorizationClient.isScreenLockingEnabled) return false
        return authorizationClient.context.isBiometricAuthSupported()
    }
}
