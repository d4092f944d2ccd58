/*
 * Shows a dialog where the user can change the phone number and the delivery method (SMS or voice)
 * for a one-time code, then ask for it to be sent again. onCreateDialog builds the views from the
 * fragment arguments, restores the password-field flags, then starts a countdown measured from the
 * start-time argument. A password field appears once the entered number differs from the recorded
 * one and that countdown has run out, or at once when the skip flag is set. The fields
 * phoneNumberChanged, passwordFieldPresent and validPassword are shared by the phone callback, the
 * timer and the text watcher, and together they decide whether the Resend button is enabled.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.dto.AuthorizationConstants;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.Country;
import com.intuit.spc.authorization.ui.common.UiUtil;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.PhoneInputUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own spinner listener and phone-input delegate, so selection and number changes
 * arrive here; the caller must supply arguments and an action handler before a resend can do
 * anything.
 */
public class ConfirmationEditorDialog extends DialogFragment implements AdapterView.OnItemSelectedListener, PhoneInputDelegate {

    /**
     * Argument keys read in configureView and initializePasswordTimer; ARG_START_TIME is compared
     * against the wall clock in milliseconds.
     */
    public static final String ARG_SKIP_PASSWORD_TIMER = "ARG_SKIP_PASSWORD_TIMER";
    public static final String ARG_CONFIRMATION_PHONE = "ARG_CONF_PHONE";
    public static final String ARG_CONFIRMATION_COUNTRY = "ARG_CONFIRMATION_COUNTRY";
    /**
     * Saved-state keys hold only the password-field flags, never the password text itself.
     */
    private static final String SAVED_PASSWORD_FIELD_PRESENT = "SAVED_PASSWORD_FIELD_PRESENT";
    private static final String SAVED_VALID_PASSWORD = "SAVED_VALID_PASSWORD";
    public static final String ARG_CONFIRMATION_USE_SMS = "ARG_CONF_USE_SMS";
    public static final String ARG_START_TIME = "ARG_START_TIME";
    public static final String ARG_RECORDED_PHONE = "ARG_RECORDED_PHONE";
    public static final String ARG_RECORDED_COUNTRY = "ARG_RECORDED_COUNTRY";

    /**
     * Receives the selected country, the formatted national number, the chosen method, and the
     * password, or null when the field is empty.
     */
    public interface ConfirmationCodeEditHandler {
        void onRetryPhoneVerification(Country phoneCountry, String phoneNumber, ConfirmationType type, String password);
    }

    /**
     * The ordinals double as spinner positions (SMS 0, voice 1), so the order of the choices
     * string array must match.
     */
    public enum ConfirmationType
    {
        CONF_TYPE_SMS,
        CONF_TYPE_VOICE
    }

    /**
     * The number on record; a password is asked for only when the entered number no longer matches
     * it.
     */
    private Country recordedPhoneCountry;
    private String recordedPhoneNumber;
    /**
     * Stays null until onCreateDialog creates it, so button and spinner updates are skipped before
     * then.
     */
    AlertDialog dialog;
    private LinearLayout passwordLayout;
    private TypeFacedEditText passwordEditText;
    private CountDownTimer timer;
    private boolean phoneNumberChanged;
    private boolean validPassword;
    private boolean passwordFieldPresent;
    private long startTime;
    private boolean skipPasswordTimer;

    private ConfirmationCodeEditHandler actionHandler;
    private ConfirmationType selectedConfirmationType = ConfirmationType.CONF_TYPE_SMS;
    private Spinner confirmationType;
    private PhoneInputView phoneInputView;

    @Override
    public boolean handlePhoneEditorAction(BaseAuthorizationClientActivityFragment.EditFieldType fieldType) {
        // Returning false leaves the phone field's editor action unhandled here.
        return false;
    }

    @Override
    public void onPhoneFocusOut(CharSequence text, boolean hasChanged) {
        //Not implemented
    }

    @Override
    public void phoneNumberChanged(boolean valid, Country phoneCountry, String phoneNumber) {
        Logger.getInstance().logInfo("phoneNumberChanged called: valid =" + (valid ? "true" : "false") +
                " Country=" + phoneCountry.getIso2() + " Number=" + phoneNumber);
        // A match by country and number means the number was set back to the recorded one, so any
        // shown password field is removed and cleared.
        if (PhoneInputUtil.doNumbersMatch(recordedPhoneCountry.getIso2(), recordedPhoneNumber, phoneCountry.getIso2(), phoneNumber)) {
            phoneNumberChanged = false;
            hidePasswordField();
        } else {
            // Show password field if the changed number is valid and the password timer is skipped or expired
            phoneNumberChanged = true;
            // If the timer has not yet expired, the timer's onFinish shows the field later, as
            // long as the number is still changed and valid at that point.
            if (valid && (skipPasswordTimer || passwordTimerExpired(startTime))) {
                displayPassword();
            }
        }

        if (dialog != null) {
            enableResendButtonIfPossible();
            // Voice support depends on the newly chosen country, so the method falls back to SMS
            // when that country or the current locale lacks it.
            if(!selectedCountrySupportsVoiceOTP()){
                confirmationType.setSelection(ConfirmationType.CONF_TYPE_SMS.ordinal());
            }
        }
    }
    public void setActionHandler(ConfirmationCodeEditHandler handler){
        actionHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_confirmation_editor, null);

        // Views must exist before restoring, because displayPassword touches the password layout
        // and the phone field.
        configureView(view);

        // Restore password field state
        if (savedInstanceState != null) {
            validPassword = savedInstanceState.getBoolean(SAVED_VALID_PASSWORD);
            if (savedInstanceState.getBoolean(SAVED_PASSWORD_FIELD_PRESENT)) {
                displayPassword();
            }
        }

        // This runs after the restore, so a field already shown suppresses creation of a new
        // timer.
        initializePasswordTimer();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirmation_code_update_settings)
                .setView(view)
                .setPositiveButton(R.string.confirmation_code_dialog_resend, null)
                .setNegativeButton(R.string.confirmation_code_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // The button only exists once the dialog is shown, which is why the listener is
                // attached in onShow.
                InstrumentationCallbacks.setOnClickListenerCalled(positiveButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(actionHandler != null){
                            // Stays null when the field is empty, which tells the handler that no
                            // password was given.
                            String password = null;
                            if(UiUtil.editTextHasText(passwordEditText)) {
                                password = passwordEditText.getText().toString();
                            }
                            Logger.getInstance().logInfo("Resend with number " + phoneInputView.getFormattedNationalNumber() +
                                    " and type " + selectedConfirmationType +
                                    " and passwordRequired " + passwordFieldPresent +
                                    " and passwordProvided " + (password != null));

                            actionHandler.onRetryPhoneVerification(phoneInputView.getSelectedCountry(), phoneInputView.getFormattedNationalNumber(), selectedConfirmationType, password);
                            // Clearing fires the text watcher, which marks the password invalid
                            // while the field is shown, so Resend stays disabled until a password
                            // is typed again.
                            passwordEditText.setText(null);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save password field values
        outState.putBoolean(SAVED_PASSWORD_FIELD_PRESENT, passwordFieldPresent);
        outState.putBoolean(SAVED_VALID_PASSWORD, validPassword);
    }

    /**
     * The dialog's buttons exist by this point, so the enabled state computed earlier is actually
     * applied.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Enable the resend button if necessary
        enableResendButtonIfPossible();
    }

    private void dismissKeyboard(View currentFocusedView){
        InputMethodManager imm = (InputMethodManager) ConfirmationEditorDialog.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && currentFocusedView != null) {
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    private void configureView(View view) {
        Bundle args = getArguments();
        skipPasswordTimer = args.getBoolean(ARG_SKIP_PASSWORD_TIMER, false);
        recordedPhoneNumber = args.getString(ARG_RECORDED_PHONE);
        recordedPhoneCountry = (Country)args.getSerializable(ARG_RECORDED_COUNTRY);

        // A missing SMS flag reads as false, so the dialog then starts with voice selected.
        selectedConfirmationType = args.getBoolean(ARG_CONFIRMATION_USE_SMS) ?
                ConfirmationType.CONF_TYPE_SMS : ConfirmationType.CONF_TYPE_VOICE;

        Logger.getInstance().logDebug("Confirmation Editor ConfigureView: recordedPhoneCountry: " + recordedPhoneCountry.getIso2() + " recordedPhone=" + recordedPhoneNumber);

        phoneInputView = (PhoneInputView) view.findViewById(R.id.phone_input_view);
        confirmationType = (Spinner) view.findViewById(R.id.verify_method_spinner);
        passwordLayout = (LinearLayout) view.findViewById(R.id.phone_editor_password_Layout);
        passwordEditText = (TypeFacedEditText) view.findViewById(R.id.password_ET);

        phoneInputView.setDelegate(this);
        phoneInputView.setMessagingRateTextDisplayed(false);
        // Limits which countries the phone input offers to the list passed in the arguments.
        phoneInputView.setAppDefinedAllowedCountryIso2Codes(args.getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED"));
        phoneInputView.setPhoneNumber(args.getString(ConfirmationEditorDialog.ARG_CONFIRMATION_PHONE));
        phoneInputView.selectCountry((Country)args.getSerializable(ConfirmationEditorDialog.ARG_CONFIRMATION_COUNTRY));
        phoneInputView.setRequired(true);
        phoneInputView.setVerificationForced(true);

        List<String> confirmationMethods = Arrays.asList(getResources().getStringArray(R.array.phone_confirmation_type_choices));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_dropdown_item, R.id.multiline_spinner_text_view, confirmationMethods);
        confirmationType.setAdapter(adapter);
        confirmationType.setOnItemSelectedListener(this);
        // Selecting the initial position runs onItemSelected, which can turn a voice preselection
        // back into SMS and show the toast.
        confirmationType.setSelection(selectedConfirmationType.ordinal());

        configurePasswordField();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Logger.getInstance().logInfo("Item Selected: " + pos);
        dismissKeyboard(view);

        phoneInputView.getEditText().clearFocus();

        if (pos == ConfirmationType.CONF_TYPE_SMS.ordinal()) {
            selectedConfirmationType = ConfirmationType.CONF_TYPE_SMS;
        } else if (pos == ConfirmationType.CONF_TYPE_VOICE.ordinal()) {

            // Voice is kept only when both the country and the locale allow it; otherwise the user
            // is told and the spinner is moved back to SMS.
            if(selectedCountrySupportsVoiceOTP()){
            selectedConfirmationType = ConfirmationType.CONF_TYPE_VOICE;
            }else{
                String localizedMessage = getActivity().getString(R.string.unsupported_country_for_voice_OTP);
                Toast.makeText(getActivity(), localizedMessage, Toast.LENGTH_LONG).show();

                selectedConfirmationType = ConfirmationType.CONF_TYPE_SMS;
                confirmationType.setSelection(ConfirmationType.CONF_TYPE_SMS.ordinal());
            }

        } else {
            // Any position other than the two enum ordinals is treated like no selection, which
            // resets to SMS.
            Logger.getInstance().logError("Invalid Item Selected: " + pos);
            this.onNothingSelected(parent);
        }
    }

    private boolean selectedCountrySupportsVoiceOTP(){
        // Both the selected country and the current locale string must allow voice codes for voice
        // to be offered.
        boolean selectedCountrySupportsVoiceOtp = PhoneInputUtil.countrySupportsVoiceOTP(phoneInputView.getSelectedCountry());
        boolean selectedCountrySupportsCurrentLocaleForOtp = PhoneInputUtil.localeSupportsVoiceOTP(CommonUtil.getCurrentLocale(getContext()).toString());
        return selectedCountrySupportsVoiceOtp && selectedCountrySupportsCurrentLocaleForOtp;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
        Logger.getInstance().logInfo("No Item Selected");
        selectedConfirmationType = ConfirmationType.CONF_TYPE_SMS;
        parent.setSelection(selectedConfirmationType.ordinal());
    }

    private void configurePasswordField() {
        // Caps the password input at 32 characters.
        CommonUtil.setMaxLength(passwordEditText, 32);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Don't care
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Don't care
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hiding clears the text before setting the layout to GONE, so this watcher still
                // sees the field as shown and marks validPassword false.
                if (passwordLayout.isShown()) {
                    // Only validate if currently displayed
                    validPassword = CommonUtil.notNullOrEmpty(editable.toString());
                    enableResendButtonIfPossible();
                }
            }
        });
    }

    /**
     * Idempotent: a second call does nothing. Showing the field also stops the countdown, since
     * the timer exists only to show it.
     */
    private void displayPassword() {
        if (passwordFieldPresent) {
            return;
        }

        // Let the phone field's IME action move on to the password field
        phoneInputView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Cancel timer if set
        cancelTimerIfSet();

        // Show password
        passwordLayout.setVisibility(View.VISIBLE);
        passwordFieldPresent = true;
        // Fades the field in over half a second.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        passwordLayout.startAnimation(anim);
        enableResendButtonIfPossible();
    }

    /**
     * Reverses displayPassword: restores the Done action, clears the text and hides the layout; it
     * does nothing if the field is not present.
     */
    private void hidePasswordField() {
        if (!passwordFieldPresent) {
            return;
        }

        //Reset the ime options set in displayPassword()
        phoneInputView.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Clear password
        passwordEditText.setText(null);
        passwordLayout.setVisibility(View.GONE);
        passwordFieldPresent = false;
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        passwordLayout.startAnimation(anim);
        enableResendButtonIfPossible();
    }

    private void enableResendButtonIfPossible() {
        phoneInputView.validate();
        // For example, a valid phone number with the field shown and an empty password gives
        // false; the same number with the field hidden gives true.
        boolean shouldEnable = phoneInputView.isValid() && (!passwordFieldPresent || validPassword);
        if (dialog != null) {
            Button resendButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (resendButton != null) {
                resendButton.setEnabled(shouldEnable);
            }
        }
    }

    /**
     * Reads the start time, then either shows the password field at once or schedules it for the
     * time left in the countdown.
     */
    private void initializePasswordTimer() {
        AuthorizationClient authorizationClient = null;
        FragmentActivity activity = getActivity();
        // The testing override is only looked up when the host activity is an
        // AuthorizationClientActivity.
        if ((activity != null) && (activity instanceof AuthorizationClientActivity)) {
            authorizationClient = ((AuthorizationClientActivity) activity).getAuthorizationClient();
        }

        // For test and demo environments, allow the default countdown interval to be overridden
        if (authorizationClient != null) {
            checkForTestingTimerOverride(authorizationClient);
        }

        startTime = getArguments().getLong(ARG_START_TIME);
        // After a restore with the field already shown, no timer is created. The field was made
        // visible by displayPassword during the restore.
        if (!passwordFieldPresent) {
            // A fresh instance shows the field here only if a phone callback has already marked
            // the number as changed.
            if (phoneNumberChanged && passwordTimerExpired(startTime)) {
                displayPassword();
            } else {
                // Create a timer to display password field
                createTimer(AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH - (Calendar.getInstance().getTime().getTime() - startTime));
            }
        }
    }

    private boolean passwordTimerExpired(long startTime) {
        long now = Calendar.getInstance().getTime().getTime();
        // Expired means at least the full timer length has passed since startTime, counted in
        // wall-clock milliseconds.
        return ((now - startTime) >= AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH);
    }

    private void checkForTestingTimerOverride(AuthorizationClient authorizationClient) {
        long override = authorizationClient.getTestingConfiguration().getPasswordTimerOverride();
        if (override > 0) {
            Logger.getInstance().logInfo("Overriding password timer for testing. New value is " + override);
            // This writes a static field, so the override stays in effect for every later dialog
            // in the same process.
            AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH = override;
        }
    }

    private void createTimer(long initialDuration) {
        Logger.getInstance().logInfo("Creating timer with duration " + initialDuration +
                " (existing timer=" + (timer != null ? "true" : "false") + ")");

        // Cancel timer if set
        cancelTimerIfSet();

        // Create new timer
        timer = new CountDownTimer(initialDuration, initialDuration) {
            @Override
            public void onTick(long unused) {
                // ignore
            }

            @Override
            public void onFinish() {

                // Checked again when the timer fires, since the user may have reverted the number
                // or entered an invalid one while it ran.
                if (phoneNumberChanged && phoneInputView.isValid()) {
                    // Errors while showing the field from the timer callback are logged rather
                    // than thrown.
                    try {
                        displayPassword();
                    } catch (Exception e) {
                        Logger.getInstance().logError("Confirmation Editor UI password field timer exception");
                        Logger.getInstance().log(e);
                    }
                }
            }
        }.start();
    }

    /**
     * Cancels the countdown and drops the reference, so a later createTimer starts clean and
     * displayPassword cannot be called twice by timers.
     */
    private void cancelTimerIfSet() {
        if (timer != null) {
            Logger.getInstance().logInfo("cancelling existing timer");
            timer.cancel();
            timer = null;
        }
    }
}
