/*
 * Decides at construction whether the device can support a fingerprint authenticator, and only
 * then builds the kernel through the inherited init in FP mode. Each failed check logs a warning
 * and returns early, so getAuthenticatorKernel then returns null and callers must treat that as
 * the authenticator being unavailable. The permission callback only logs the result of a request
 * and changes no state.
 */
package com.dorrotro.android.client.asm.akselector.fps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.json.FingerprintUIConfig;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;

public class FpAkSelector extends GenericAKSelector implements ActivityCompat.OnRequestPermissionsResultCallback {
    public final static String TAG = FpAkSelector.class.getSimpleName();

    // FPS permission constants
    private final static int PERMISSION_REQUEST_CODE_AUTH = 0;

    /**
     * Checks run in order: an API level below M stops at once, then either the biometric path or
     * the fingerprint-feature path is taken, and init runs only if neither returned.
     */
    public FpAkSelector(Context context, ProtocolType protocolType, IAuthenticatorDescriptor descriptor, IMatcher matcher, IAuthenticatorDescriptor.AAIDInfo aaidInfo ) {
        // Fingerprint section

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.w(TAG, "Android version should be Marshmallow or above, disabling the ASM");
            return;
        }

        // The BiometricManager path needs both API Q and the useBiometricPrompt flag; if either is
        // missing, as on API 28 or with the flag off, only the package manager's fingerprint
        // feature is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FingerprintUIConfig.getConfig(context).useBiometricPrompt) {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            if (biometricManager != null) {
                int canAuthenticateReturnCode = biometricManager.canAuthenticate();
                // Only these two hardware error codes disable the selector; any other result, such
                // as no enrolled biometrics, still goes on to init.
                if(canAuthenticateReturnCode == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE ||
                   canAuthenticateReturnCode == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
                    Logger.w(TAG, "Biometric hardware not detected, disabling the ASM");
                    return;
                }
            } else {
                Logger.w(TAG, "BiometricManager not supported on the system, disabling the ASM");
                return;
            }
        } else {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                Logger.w(TAG, "Fingerprint hardware not detected, disabling the ASM");
                return;
            }
        }

        init(context, protocolType, descriptor, matcher, KSUtils.AkMode.FP, aaidInfo);
    }

    /**
     * Logging is the only effect; a denial and a different request code both take the same else
     * branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] assumes a non-empty result array. An empty array, as when the request is
        // cancelled, throws ArrayIndexOutOfBoundsException.
        if (requestCode == PERMISSION_REQUEST_CODE_AUTH && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted - go ahead and perform the authentication
            Logger.d(TAG, "FPS permission granted, performing authentication");
        } else {
            // Permission not granted
            Logger.d(TAG, "FPS permission not granted");
        }
    }
}
