/*
 * Connects BiometricPrompt callbacks to a waiting BiometricMatcher. Each terminal callback writes
 * a result code into the shared BiometricResult, plus the Signature on success, then releases its
 * semaphore to wake the blocked caller. A 60-second timer cancels the prompt if nothing ends in
 * time, and it restarts after every failed attempt. The cancellation signal is set to null once
 * cancelled, so it is cancelled at most once.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.os.CountDownTimer;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;

import java.security.Signature;

public class BiometricAuthenticationCallback extends BiometricPrompt.AuthenticationCallback {
    public static final String TAG = BiometricAuthenticationCallback.class.getSimpleName();

    // Cancellation signal passed to the BiometricPrompt
    public CancellationSignal cancellationSignal;
    public final BiometricMatcher.BiometricResult result;
    public final CountDownTimer timeoutTimer;

    public BiometricAuthenticationCallback(BiometricMatcher.BiometricResult result) {
        this.result = result;
        cancellationSignal = new CancellationSignal();
        int auth_timeout_ms = 60 * 1000;
        // The timer is created in the constructor, which BiometricMatcher runs on the main looper,
        // so the timer's callbacks run on that thread as well.
        timeoutTimer = new CountDownTimer(auth_timeout_ms, auth_timeout_ms) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cancelling here does not release the semaphore. The waiting caller resumes only
                // when an error or success callback runs.
                synchronized (result.semaphore) {
                    if (cancellationSignal != null) {
                        cancellationSignal.cancel();
                        cancellationSignal = null;
                    }
                    Logger.d("Timer", "Time out: Biometric dialog is closed");
                }
            }
        }.start();
    }

    @Override
    // Called when an unrecoverable error occurred; maps the error code to a matcher result.
    public void onAuthenticationError(int errorCode,
                                      CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        timeoutTimer.cancel();
        // The negative button also enters here with USER_CANCELED, so the signal may already be
        // null.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        // No signature is handed back on any error. For example, BIOMETRIC_ERROR_LOCKOUT maps to
        // USER_LOCKOUT, and any code not listed falls to ERRORAUTH.
        result.signature = null;
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                result.result = IMatcher.RESULT.TIMEOUT;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                result.result = IMatcher.RESULT.CANCEL;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                result.result = IMatcher.RESULT.USER_NOT_ENROLLED;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                result.result = IMatcher.RESULT.USER_LOCKOUT;
                break;
            default:
                result.result = IMatcher.RESULT.ERRORAUTH;
        }
        // This wakes performAuthentication, which then reads result and signature.
        this.result.semaphore.release();
    }

    @Override
    // The authentication was attempted but not recognized
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // A rejected attempt does not end the prompt, and restarting the timer gives the user a
        // fresh 60 seconds.
        timeoutTimer.cancel();
        timeoutTimer.start();
        Logger.d(TAG, "timeout is restarted");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    // Notifies the user that the authentication has succeeded.
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        timeoutTimer.cancel();
        // This CryptoObject is the one the matcher built around the caller's Signature, which the
        // biometric check has now authorized.
        Signature signature = result.getCryptoObject().getSignature();
        this.result.signature = signature;
        this.result.result = IMatcher.RESULT.SUCCESS;
        this.result.semaphore.release();
    }

    /**
     * Returns null once the prompt has been cancelled.
     */
    public CancellationSignal getCancellationSignal() {
        return cancellationSignal;
    }
}
