/*
 * Shows the fingerprint prompt either as a material bottom sheet or as a plain themed dialog,
 * chosen by the loaded UI config, and records the outcome in result for the hosting FpActivity.
 * setCryptoObject, setDescriptionText and setFallbackTitle fill fields that onCreateView reads, so
 * they must be called before the view is built. onCreateView either starts an FpUiHandler scan or,
 * with no crypto object, shows a not-enrolled message. FpUiHandler reports back through the
 * Callback methods, which set result and dismiss, while onPause stops the scan and hands result
 * and authenticationResult to the activity through onCompleted.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.app.Dialog;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorrotro.android.client.asm.json.FingerprintUIConfig;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;

public class FpAuthUiFragment extends BottomSheetDialogFragment implements
        TextView.OnEditorActionListener, FpUiHandler.Callback {
    public static final String TAG = "FpAuthUiFragment";
    public Button fallbackButton = null;
    public ImageView iconView = null;
    public FpUiHandler fpUiHandler = null;
    public FingerprintManager.CryptoObject cryptoObject = null;
    public String descriptionText = null;
    public String fallbackTitle = null;
    /**
     * Defaults to CANCEL, so a prompt that closes without a button press or a final sensor event
     * reports a cancel.
     */
    public IMatcher.RESULT result = IMatcher.RESULT.CANCEL;
    /**
     * Set only on a successful match, and forwarded together with result to onCompleted in
     * onPause.
     */
    public FingerprintManager.AuthenticationResult authenticationResult = null;
    public FingerprintUIConfig uiConfig;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((View) getView().getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAuthenticated(FingerprintManager.AuthenticationResult result) {

        // Each sensor callback first resets the activity's inactivity timer. The null check covers
        // a callback that arrives after the fragment has been detached.
        if (getActivity() != null) {
            ((FpActivity)getActivity()).resetInactivityTimer();
        }
        // result and authenticationResult are stored before dismiss, so they are in place when
        // onPause forwards them.
        setResult(this, IMatcher.RESULT.SUCCESS);
        authenticationResult = result;
        dismiss();
    }

    @Override
    public void onAuthenticationFailed() {
        if (getActivity() != null) {
            ((FpActivity)getActivity()).resetInactivityTimer();
        }
        // A rejected finger does not end the prompt. It only reveals the fallback button, which
        // exists only when a non-blank fallbackTitle was given.
        if (fallbackButton != null) {
            fallbackButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiConfig = FingerprintUIConfig.getConfig(getContext());
        // Keeps this instance across activity recreation, such as a rotation, so the crypto object
        // and texts set through the setters survive it.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // With the bottom sheet option the superclass builds a BottomSheetDialog, which
        // onViewCreated later casts to. Otherwise a plain Dialog is built with getTheme().
        if (uiConfig.useBottomSheetDialog) {
            dialog =  super.onCreateDialog(savedInstanceState);
        } else {
            // The custom style is applied only above API 21 (LOLLIPOP). On 21 and below the dialog
            // uses whatever getTheme() already returns.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.nnlNativeFpsDialogTheme);
            }
            dialog = new Dialog(getActivity(), getTheme());
        }

        FpActivity activity = (FpActivity) getActivity();
        // The lock-screen flags are added only when the activity asks for show-when-locked and the
        // device is currently locked, which lets the prompt appear over the keyguard.
        if (activity.isShowWhenLocked() && activity.isDeviceLocked()) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nnl_asm_native_fps_dialog_container,
                container, false);
        View fpv = v.findViewById(R.id.fingerprint_container);
        Button cancelButton = v.findViewById(R.id.ok_cancel_button);
        InstrumentationCallbacks.setOnClickListenerCalled(cancelButton, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setResult(FpAuthUiFragment.this, IMatcher.RESULT.CANCEL);
                dismiss();
            }
        });

        iconView = fpv.findViewById(R.id.fingerprint_icon);
        // A null crypto object is treated as no enrolled fingerprint: no scan starts, result
        // becomes USER_NOT_ENROLLED, and the cancel button is relabelled as an OK button.
        if (cryptoObject == null) {
            /* Nothing to authenticate. Ask the user to go to the settings app and enroll at least one fingerprint. */
            result = IMatcher.RESULT.USER_NOT_ENROLLED;

            final TextView statusView = fpv.findViewById(R.id.fingerprint_status);
            statusView.setText(R.string.nnl_asm_native_fps_no_fp_template);
            cancelButton.setText(R.string.nnl_asm_native_fps_ok);

            // This replaces descriptionText, so a text given to setDescriptionText is not shown in
            // this case.
            descriptionText = getString(R.string.nnl_asm_native_fps_error_description);
        } else {
            // The fallback button is wired only for a non-blank title. Otherwise fallbackButton
            // stays null, which onAuthenticationFailed checks before using it.
            if (fallbackTitle != null && !fallbackTitle.trim().isEmpty()) {
                fallbackButton = v.findViewById(R.id.fallback_button);
                fallbackButton.setText(fallbackTitle);
                InstrumentationCallbacks.setOnClickListenerCalled(fallbackButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(FpAuthUiFragment.this, IMatcher.RESULT.FALLBACK);
                        dismiss();
                    }
                });
            }
            cancelButton.setText(R.string.nnl_asm_native_fps_cancel);
            TextView statusView = v.findViewById(R.id.fingerprint_status);
            // The handler gets this fragment as its Callback, so sensor events come back to
            // onAuthenticated, onAuthenticationFailed and onError.
            fpUiHandler = new FpUiHandler(iconView, statusView, this);
            fpUiHandler.startListening(cryptoObject);
        }
        getDialog().setTitle(getString(R.string.nnl_asm_native_fps_title));
        TextView descriptionView = fpv.findViewById(R.id.fingerprint_description);
        descriptionView.setText(descriptionText);

        return v;
    }

    @Override
    public void onError(int errMsgId) {
        if (getActivity() != null) {
            ((FpActivity)getActivity()).resetInactivityTimer();
        }
        // Maps the sensor error code to a result: either lockout code gives USER_LOCKOUT, a
        // canceled scan gives CANCEL, and any other code gives ERRORAUTH. The prompt closes in
        // every case.
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                result = IMatcher.RESULT.USER_LOCKOUT;
                break;
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                result = IMatcher.RESULT.CANCEL;
                break;
            default:
                result = IMatcher.RESULT.ERRORAUTH;
                break;
        }
        dismiss();
    }

    @Override
    public void onPause() {
        Logger.v(TAG, "onPause");
        super.onPause();
        // Returns early when the activity's mAttachedToWindow flag is false. In that case the scan
        // is not stopped and no result is delivered.
        if (!((FpActivity) getActivity()).mAttachedToWindow) {
            return;
        }
        // fpUiHandler is null when no crypto object was given, because no scan was started.
        if (fpUiHandler != null) {
            fpUiHandler.stopListening();
        }
        ((FpActivity) getActivity()).onCompleted(result,authenticationResult);
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mode hide keeps the dialog and its running scan but makes it invisible, no_icon hides
        // only the fingerprint icon, and any other mode leaves the dialog as built.
        String modeForDevice = uiConfig.getModeForDeviceIfExists(getContext());
        if (modeForDevice.equalsIgnoreCase(FingerprintUIConfig.Mode.hide.name())) {
            getDialog().hide();
        } else if (modeForDevice.equalsIgnoreCase(FingerprintUIConfig.Mode.no_icon.name())) {
            iconView.findViewById(R.id.fingerprint_icon).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only for the bottom sheet: on every layout pass (the listener is never removed) the
        // sheet is forced to the expanded state with peek height 0, so it opens at full height
        // instead of peeking.
        if (uiConfig.useBottomSheetDialog) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                    FrameLayout bottomSheet = (FrameLayout) dialog
                            .findViewById(com.google.android.material.R.id.design_bottom_sheet);

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setPeekHeight(0);

                }
            });
        }
    }
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObj) {
        cryptoObject = cryptoObj;
    }

    public void setDescriptionText(String text) {
        descriptionText = text;
    }

    public void setFallbackTitle(String btnTitle) {
        fallbackTitle = btnTitle;
    }

    /**
     * Static helper used by the button listeners. It stores newResult on the given fragment and
     * returns the same value.
     */
    public static IMatcher.RESULT setResult(FpAuthUiFragment fragment, IMatcher.RESULT newResult) {
        fragment.result = newResult;
        return newResult;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_GO is reported as handled but has no other effect. Every other action returns
        // false, so the default handling runs.
        if (EditorInfo.IME_ACTION_GO == actionId) {
            return true;
        }
        return false;
    }
}
