/*
 * Wraps one FingerprintManager scan for the prompt UI. startListening begins authentication with a
 * fresh CancellationSignal and this object as the callback, and stopListening cancels it. Sensor
 * events update the icon and status text and are forwarded to the Callback, which the fragment
 * implements. Help and failure messages appear in the warning color and revert to the hint 1600 ms
 * later through resetHintRunnable.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

public class FpUiHandler extends FingerprintManager.AuthenticationCallback {

    public CancellationSignal cancellationSignal;
    /**
     * Set by stopListening, so the error that the framework reports for the cancellation is not
     * forwarded to the callback.
     */
    public boolean stopped;
    public final FingerprintManager fingerprintManager;
    public final ImageView iconView;
    public final TextView statusView;
    public final Callback callback;

    public FpUiHandler(ImageView fingerprintImageView,
                            TextView statusTextView,
                            Callback callback) {
        fingerprintManager = fingerprintImageView.getContext()
                .getSystemService(FingerprintManager.class);
        this.iconView = fingerprintImageView;
        this.statusView = statusTextView;
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!stopped) {
            callback.onError(errMsgId);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger shows the not-recognized message and notifies the callback, while the
        // scan keeps running.
        showError(iconView.getResources().getString(
                R.string.nnl_asm_native_fps_not_recognized));
        callback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are only shown. The callback is not told.
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthenticated(result);
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // With no hardware or no enrolled fingerprints nothing starts, so no callback ever arrives
        // from this handler.
        if (!fingerprintManager.isHardwareDetected()) {
            return;
        }

        if (fingerprintManager.hasEnrolledFingerprints() == false) {
            return;
        }

        // A new signal is created for each start, because a canceled CancellationSignal stays
        // canceled.
        cancellationSignal = new CancellationSignal();
        stopped = false;
        fingerprintManager
                .authenticate(cryptoObject, cancellationSignal, 0, this, null);
        iconView.setImageResource(R.drawable.nnl_asm_native_fps_ic);
    }

    public void stopListening() {
        // Acts only while a scan is running. stopped is set before cancel so the resulting error
        // is suppressed, and the signal is cleared so a second call does nothing.
        if (cancellationSignal != null) {
            stopped = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public final void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.nnl_asm_native_fps_ic_fingerprint_error);
        statusView.setText(error);
        statusView.setTextColor(
                statusView.getResources().getColor(R.color.nnl_warning_color, null));
        // Removing any pending reset restarts the timer. For example, messages shown at 0 ms and
        // 1000 ms bring the hint back at 2600 ms, not at 1600 ms.
        statusView.removeCallbacks(resetHintRunnable);
        statusView.postDelayed(resetHintRunnable, 1600);
        statusView.announceForAccessibility(error);
    }

    /**
     * Restores the hint text, the hint color and the normal icon after a message.
     */
    public final Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            statusView.setTextColor(statusView.getResources()
                    .getColor(R.color.nnl_hint_color, null));
            statusView.setText(statusView.getResources()
                    .getString(R.string.nnl_asm_native_fps_hint));

            iconView.setImageResource(R.drawable.nnl_asm_native_fps_ic);
        }
    };

    /**
     * Implemented by the fragment. onError is skipped after stopListening, while
     * onAuthenticationFailed may be called several times during one scan.
     */
    public interface Callback {

        void onAuthenticated(FingerprintManager.AuthenticationResult result);

        void onAuthenticationFailed();

        void onError(int errMsgId);
    }
}
