package com.intuit.spc.authorization.biometric

import android.content.Context
import com.intuit.spc.authorization.biometric.getDefaultBiometricType as defaultBiometricTypeOf

object BiometricUtils {
    @JvmStatic
    fun getDefaultBiometricType(context: Context): BiometricType = context.defaultBiometricTypeOf()

    @JvmStatic
    fun isBiometricAuthSupported(context: Context): Boolean = context.isBiometricAuthSupported()
}
