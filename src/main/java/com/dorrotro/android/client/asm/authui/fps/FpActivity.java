package com.dorrotro.android.client.asm.authui.fps;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ShowWhenLocked;

import java.security.Signature;

/**
 * FpActivity
 */
public class FpActivity extends FragmentActivity {

    /**
     * FPS Action Types
     */
    public enum FPS_ACTION {
        /**
         * Registration
         */
        REGISTER,

        /**
         * Authentication
         */
        AUTHENTICATE,

        /**
         * No action is required
         */
        ACTION_MAX
    }

    // Intent keys

    /**
     * FPS action
     */
    public static final String KEY_FPS_ACTION = "FPS_ACTION";

    /**
     * Transaction text
     */
    public static final String KEY_IN_TRANSACTION_TEXT = "TRANS_TEXT";

    /**
     * Fallback authentication button text
     */
    public static final String KEY_FALLBACK_TEXT = "KEY_FALLBACK_TEXT";

    /**
     * Prompt text
     */
    public static final String KEY_PROMPT_TEXT = "KEY_PROMPT_TEXT";

    /**
     * Flag indicating whether authentication should show when the device is locked
     */
    public static final String KEY_SHOW_WHEN_LOCKED = "KEY_SHOW_WHEN_LOCKED";

    public static final String TAG = FpActivity.class.getSimpleName();
    public FPS_ACTION action;
    public String transactionText = null;
    public Signature signature;
    public boolean mAttachedToWindow = false;
    public String fallbackTitle = null;

    public String promptText = null;

    public boolean showWhenLocked = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing needs to be saved here.
    }

    /**
     * Reuses the FPSFragment tag so a recreated activity attaches to the existing fragment instead
     * of adding a second one.
     */
    public final void showAuthenticationFragment() {
        Logger.d(TAG, "showAuthenticationFragment");

        // Either attach to an existing Fragment instance or create a new one.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FpAuthUiFragment fragment = (FpAuthUiFragment) fragmentManager
                .findFragmentByTag("FPSFragment");
        if (fragment == null) {
            // Instantiate a new fragment.
            fragment = new FpAuthUiFragment();
            fragmentManager.beginTransaction().add(fragment, "FPSFragment")
                    .commit();
        }

        // Set the Signature CryptoObject for the Fragment
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(
                signature);
        fragment.setCryptoObject(cryptoObject);

        // If there is description text provided, use it, otherwise, use the string resources
        if (promptText != null && !promptText.isEmpty()) {
            fragment.setDescriptionText(promptText);
        } else {
            // Without a custom prompt, registration gets its prompt, transactions the transaction
            // prompt, and only plain authentication gets the fallback title.
            if (FPS_ACTION.REGISTER.equals(action)) {
                fragment.setDescriptionText(getString(R.string.nnl_asm_reg_default_prompt));
            } else {
                if (transactionText != null) {
                    // Transaction Text specific style
                    fragment.setDescriptionText(getString(R.string.nnl_asm_trans_default_prompt));
                } else {
                    // Normal auth
                    fragment.setDescriptionText(getString(R.string.nnl_asm_auth_default_prompt));
                    if (fallbackTitle != null) {
                        fragment.setFallbackTitle(fallbackTitle);
                    }
                }
            }
        }
    }

    public boolean isDeviceLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    public boolean isShowWhenLocked() {
        return showWhenLocked;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i(TAG, "onAttachedToWindow");
        mAttachedToWindow = true;
    }

    @Override
    public void onBackPressed() {
        Logger.v(TAG, "onBackPressed");
        // Cancel FP authentication operation if user presses back key
        onCompleted(IMatcher.RESULT.CANCEL, null);
    }

    /**
     * onCompleted
     * <p>
     * Hands the authentication/registration result to the ActivityStarter and finishes the activity.
     *
     * @param result         the matcher result
     * @param authentication Fingerprint authentication result object.
     */
    public void onCompleted(IMatcher.RESULT result, FingerprintManager.AuthenticationResult authentication) {
        Logger.d(TAG, "onCompleted, authSuccess = " + result);

        // Results are delivered only in the Started state; in Completed they are dropped, and New
        // means setActivity was never called.
        if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.Started) {
            FpMatcher.ActivityStarterResult activityResult = new FpMatcher.ActivityStarterResult();

            activityResult.Result = result;
            // A success without a crypto object is turned into ERRORAUTH, since the caller needs
            // the signature.
            if (result == IMatcher.RESULT.SUCCESS) {
                if (authentication != null && authentication.getCryptoObject() != null) {
                    activityResult.cryptoObject = authentication.getCryptoObject();
                } else {
                    // Success without a crypto object is reported as an error
                    activityResult.Result = IMatcher.RESULT.ERRORAUTH;
                    activityResult.cryptoObject = null;
                }
            }
            ActivityStarter.setResult(getIntent(), activityResult);
        } else if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.New) {
            throw new IllegalStateException("Illegal AsctivityStarter state, should call AsctivityStarter.setActivity first");
        }
        // Finishes in every non-New state, including repeat calls after the result was already
        // set.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fallbackTitle = getIntent().getStringExtra(KEY_FALLBACK_TEXT);

        promptText = getIntent().getStringExtra(KEY_PROMPT_TEXT);
        boolean showWhenLocked = getIntent().getBooleanExtra(KEY_SHOW_WHEN_LOCKED, false);
        if (showWhenLocked) {
            this.showWhenLocked = true;
            ShowWhenLocked.enable(this);
        }

        setContentView(R.layout.nnl_asm_native_fps_activity_main);

        Intent intent = getIntent();

        switch (ActivityStarter.getState(intent)) {
            case New:
                ActivityStarter.setActivity(this, intent);
                // A missing extra maps to ACTION_MAX, which exits early; an out-of-range integer
                // throws ArrayIndexOutOfBoundsException.
                action = FPS_ACTION.values()[intent.getIntExtra(KEY_FPS_ACTION, FPS_ACTION.ACTION_MAX.ordinal())];

                if (FPS_ACTION.ACTION_MAX.equals(action)) {
                    //no action is required
                    return;
                } else {
                    transactionText = intent.getStringExtra(KEY_IN_TRANSACTION_TEXT);
                    if (transactionText != null) {
                        Logger.d(TAG, "Transaction Text: " + transactionText);
                    }
                }

                Logger.d(TAG, "Starting Identify and Sign Action");
                FpMatcher.ActivityParams activityParams = (FpMatcher.ActivityParams) ActivityStarter.getIncomingData(getIntent());

                // The signature is required for the fingerprint crypto object
                signature = activityParams.signature;
                // Returns without completing, so the activity stays open and no result is set.
                if (signature == null) {
                    Logger.e(TAG, "Signature crypto object is null");
                    return;
                }

                // If user has been detected to be locked out, complete this as
                // a user lockout.
                if (activityParams.lockedOut) {
                    Logger.e(TAG, "FPMatcher.UserLockout");
                    onCompleted(IMatcher.RESULT.USER_LOCKOUT, null);
                    return;
                }

                showAuthenticationFragment();

                break;
            case Started:
                // set activity
                ActivityStarter.setActivity(this, intent);
                break;
            case Completed:
                Logger.e(TAG, "Activity had been recreated in Completed state and will be finished.");
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        Logger.v(TAG, "onPause");
        super.onPause();
        // Pausing ends the operation with SYSTEM_CANCELED once the window was attached or the
        // device is locked, unless show-when-locked was requested.
        if (!showWhenLocked && (isDeviceLocked() || mAttachedToWindow)) {
            // Cancel the operation when the activity is paused, unless it is
            // allowed to show over the lock screen.
            onCompleted(IMatcher.RESULT.SYSTEM_CANCELED, null);
        }
    }

    @Override
    // If a permission is granted, do the fingerprint request.
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 0 and a first grant of PERMISSION_GRANTED start the prompt; anything else
        // only logs.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.d(TAG, "FPS permission granted, performing authentication");
            showAuthenticationFragment();
        } else {
            Logger.d(TAG, "FPS permission not granted");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming behind a lock screen cancels unless show-when-locked is enabled.
        if (isDeviceLocked() && !showWhenLocked) {
            onCompleted(IMatcher.RESULT.CANCEL, null);
        }
    }

    /**
     * Resets the inactivity timer while the user is interacting with the activity.
     */
    public void resetInactivityTimer() {
        ActivityStarter.resetTimeout(getIntent());
    }
}
