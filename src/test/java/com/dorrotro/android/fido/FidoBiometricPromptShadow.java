/*
 * Replaces BiometricPrompt.authenticate under Robolectric so that nothing is displayed. Each call
 * stores its crypto object, executor and callback in static fields, and the test later ends the
 * prompt with succeed or error. Because this state is static, only one prompt is tracked at a
 * time. reset clears it before each test and before each answer is delivered.
 */
package com.dorrotro.android.fido;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.Executor;

/**
 * Device stand-in for the system biometric prompt: records the prompt, and the test decides how it
 * ends. Success hands back the CryptoObject the caller passed, as the platform does.
 */
@Implements(BiometricPrompt.class)
public class FidoBiometricPromptShadow {
    public static volatile BiometricPrompt.CryptoObject crypto;
    public static volatile Executor executor;
    /**
     * The callback is non-null only while a prompt waits for an answer. It is volatile because
     * authenticate runs on the SDK's thread while the test thread polls isShowing.
     */
    public static volatile BiometricPrompt.AuthenticationCallback callback;
    // The description of the last prompt shown.
    public static volatile CharSequence description;

    @RealObject
    private BiometricPrompt realPrompt;

    /**
     * description is deliberately left alone, so a test can still read the last prompt's text
     * after the prompt has been answered.
     */
    public static void reset() {
        crypto = null;
        executor = null;
        callback = null;
    }

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                BiometricPrompt.AuthenticationCallback callback) {
        // realPrompt is the BiometricPrompt being shadowed, so this reads the description it was
        // built with.
        FidoBiometricPromptShadow.description = realPrompt.getDescription();
        FidoBiometricPromptShadow.crypto = crypto;
        FidoBiometricPromptShadow.executor = executor;
        FidoBiometricPromptShadow.callback = callback;
    }

    @Implementation
    protected void authenticate(CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        // The overload without a crypto object records null, so succeed then returns a result with
        // no CryptoObject.
        authenticate(null, cancel, executor, callback);
    }

    public static boolean isShowing() {
        return callback != null;
    }

    public static void succeed() {
        // The fields are copied before reset clears them. They are cleared before the callback
        // runs, so a prompt started from inside the callback is recorded afresh.
        final BiometricPrompt.AuthenticationCallback cb = callback;
        final BiometricPrompt.CryptoObject co = crypto;
        reset();
        executor().execute(() -> cb.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(co, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
    }

    public static void error(final int code) {
        final BiometricPrompt.AuthenticationCallback cb = callback;
        reset();
        executor().execute(() -> cb.onAuthenticationError(code, "error " + code));
    }

    private static Executor executor() {
        // Runs each task immediately on the calling thread, so the callback finishes before
        // succeed or error returns; the executor recorded from authenticate is not used.
        return Runnable::run;
    }
}
