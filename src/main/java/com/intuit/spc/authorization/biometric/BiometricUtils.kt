/*
 * Decides whether the device can do strong biometric authentication, and which biometric kind to
 * report as the default. isBiometricAuthSupported picks its check by API level: the platform
 * BiometricManager from R, a trial keystore key setup on Q, and the androidx BiometricManager
 * below that. getDefaultBiometricType combines a fingerprint check with a face feature check, and
 * each check returns false below the API level that offers it.
 */
package com.intuit.spc.authorization.biometric

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import com.intuit.spc.authorization.handshake.internal.Logger
import java.security.KeyStore
import javax.crypto.KeyGenerator

fun Context.isBiometricAuthSupported(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // A missing BiometricManager gives null, and null never equals BIOMETRIC_SUCCESS, so the
        // result is false.
        getSystemService(BiometricManager::class.java)?.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        ) == BiometricManager.BIOMETRIC_SUCCESS
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        isStrongBiometricsAvailable()
    } else {
        androidx.biometric.BiometricManager.from(this).canAuthenticate() == 0
    }
}

/**
 * Reports strong biometrics as available when a KeyGenerator accepts an AES/CBC spec that requires
 * user authentication. Only the init call is made, so the result depends on whether init accepts
 * that spec. Any exception from getting the store or generator, loading, or init is logged, and
 * false is returned.
 */
@RequiresApi(Build.VERSION_CODES.Q)
private fun isStrongBiometricsAvailable(): Boolean {
    return try {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        val keyGenerator: KeyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

        val KEY_NAME = "CheckStrongBiometricsAndroid10"
        keyStore.load(null)
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build()
        )
        // Reached only if every call above completed without throwing.
        true
    } catch (e: Exception) {
        Logger.getInstance().logInfo("Strong biometrics not available")
        false
    }
}

@Suppress("DEPRECATION")
fun Context.getDefaultBiometricType(): BiometricType {
    val hasFingerprint = isFingerprintSupported()
    val hasFace = isFaceSupported()

    return when {
        // When a device has both fingerprint and face, no single default is chosen, and UNKNOWN is
        // returned just as when it has neither.
        hasFingerprint && hasFace -> BiometricType.UNKNOWN
        hasFingerprint -> BiometricType.FINGERPRINT
        hasFace -> BiometricType.FACE
        else -> BiometricType.UNKNOWN
    }
}

@Suppress("DEPRECATION")
private fun Context.isFingerprintSupported(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
    val fingerprintManager = getSystemService(FingerprintManager::class.java)
    // True only when the hardware is present and at least one fingerprint is enrolled; a null
    // manager gives false.
    return fingerprintManager?.isHardwareDetected == true &&
            fingerprintManager.hasEnrolledFingerprints()
}

private fun Context.isFaceSupported(): Boolean {
    // Only the face feature flag is checked here, not whether a face is enrolled.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
    return this.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
}
