/*
 * Runs the sign-up form. It finds the entry views and wires password and phone delegates, plus
 * text watchers on e-mail and user id. Every change then recomputes whether "Create account" may
 * be enabled. On submit it packs the entries into a SignUpDataObject and starts the background
 * task fragment with it. The callbacks share the validPassword and validPhone flags and the last
 * phone number and country. These are set by the delegates and read by firstInvalidEntry and
 * createAccount. firstInvalidEntry is the one check used for both the button state and the error
 * shown on submit.
 */
package com.intuit.spc.authorization.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.BaseFlowConfiguration;
import com.intuit.spc.authorization.ui.Country;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate;
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordView;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.SignUpSignInInputServices;

import java.util.ArrayList;

/**
 * The sign-up form: e-mail, user id (when asked for), a new password meeting the password rules, and an optional
 * phone number. "Create account" is enabled only while every entry passes its check; it hands the entries to
 * {@link SignUpAsyncBackgroundTaskFragment}.
 */
public class SignUpFragment extends BaseAuthorizationClientActivityFragment implements AlertDialogFragment.OnClickListener {

    private static final int MAX_PASSWORD_LENGTH = 32;
    /**
     * The longest user id the field accepts; applied as a length filter in onCreateView.
     */
    private static final int MAX_USER_ID_LENGTH = 256;

    private TypeFacedEditText emailEditText;
    private TypeFacedEditText userIdEditText;
    private CreatePasswordView createPasswordView;
    private PhoneInputView phoneInputView;
    private Button createAccountButton;
    private TextView errorTextView;

    private SignUpSignInInputServices inputServices;
    /**
     * Starts false, so the button stays disabled until the password view reports a valid password.
     */
    private boolean validPassword;
    /**
     * Starts true because the phone is optional; an untouched phone field does not block the form.
     */
    private boolean validPhone = true;
    /**
     * The last number reported by the phone delegate; null or empty means no phone data is sent.
     */
    private String phoneNumber;
    private Country phoneCountry;

    public static SignUpFragment newInstance(SignUpConfiguration configuration) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(configuration.getBundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_sign_up, container, false);
        // Assigned before createAccountButton is found, so any update that passes
        // updateCreateAccountButton's null check already has validators.
        inputServices = getAuthorizationClient().signUpInputValidators(SignUpSignInInputServices.FlowType.DEFAULT);

        emailEditText = view.findViewById(R.id.auth_sign_up_email_edit_text);
        userIdEditText = view.findViewById(R.id.auth_sign_up_user_id_edit_text);
        createPasswordView = view.findViewById(R.id.auth_sign_up_create_password_view);
        phoneInputView = view.findViewById(R.id.auth_sign_up_phone_input_view);
        createAccountButton = view.findViewById(R.id.auth_sign_up_create_account_button);
        errorTextView = view.findViewById(R.id.auth_sign_up_error_text_view);
        Button cancelButton = view.findViewById(R.id.auth_sign_up_cancel_button);
        TextView signInTextView = view.findViewById(R.id.auth_sign_up_sign_in_text_view);

        // With no arguments or no flag, the user id field is hidden and the e-mail serves as the
        // user id.
        boolean displayUserName = getArguments() != null && getArguments().getBoolean(SignUpConfiguration.ARG_DISPLAY_USER_NAME, false);
        userIdEditText.setVisibility(displayUserName ? View.VISIBLE : View.GONE);
        // Replaces any length filter set by the layout with a 256-character one and keeps the
        // field's other filters.
        CommonUtil.setMaxLength(userIdEditText, MAX_USER_ID_LENGTH);

        createPasswordView.setCreatePasswordDelegate(new CreatePasswordDelegate() {
            @Override
            public void handleCreatePasswordEditorAction() {
                // The password's editor action submits only if the button is enabled, meaning
                // every entry passed at the last update.
                if (createAccountButton.isEnabled()) {
                    createAccount();
                }
            }

            @Override
            public void onPasswordChanged(boolean isValidPassword) {
                validPassword = isValidPassword;
                updateCreateAccountButton();
            }

            @Override
            public boolean isEmailUserId() {
                // True whenever the user id field is hidden, which matches effectiveUserId falling
                // back to the e-mail.
                return userIdEditText.getVisibility() != View.VISIBLE;
            }

            @Override
            public String getUserId() {
                return effectiveUserId();
            }
        });

        // The same list is later copied into the data object as its default phone list.
        ArrayList<String> countries = getArguments() == null ? null : getArguments().getStringArrayList(BaseFlowConfiguration.ARG_PHONE_COUNTRIES_LIST_PROVIDED);
        if (countries != null) {
            phoneInputView.setAppDefinedAllowedCountryIso2Codes(countries);
        }
        phoneInputView.setRequired(false);
        phoneInputView.setDelegate(new PhoneInputDelegate() {
            @Override
            public boolean handlePhoneEditorAction(EditFieldType editFieldType) {
                return false;
            }

            @Override
            public void phoneNumberChanged(boolean phoneValid, Country country, String number) {
                phoneNumber = number;
                phoneCountry = country;
                // An empty or missing number counts as valid. For example, "" with phoneValid
                // false gives true, while a partial "555" reported invalid gives false and
                // disables the button.
                validPhone = phoneValid || number == null || number.isEmpty();
                updateCreateAccountButton();
            }

            @Override
            public void onPhoneFocusOut(CharSequence text, boolean hasChanged) {
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only e-mail and user id edits arrive here; password and phone changes come in
                // through their delegates.
                updateCreateAccountButton();
            }
        };
        emailEditText.addTextChangedListener(watcher);
        userIdEditText.addTextChangedListener(watcher);

        createAccountButton.setOnClickListener(v -> createAccount());
        cancelButton.setOnClickListener(v -> {
            authorizationClientActivityInteraction.sendLocalBroadcast(new Intent("ACTION_ON_SIGN_UP_CANCEL"));
            authorizationClientActivityInteraction.activityShouldFinish(this);
        });
        signInTextView.setOnClickListener(v -> {
            Intent intent = new Intent("ACTION_ON_SIGN_IN_REQUESTED");
            // The fragment's current arguments go along with the sign-in request under the options
            // extra.
            intent.putExtra("INTENT_SIGNUP_FRAGMENT_OPTIONS", getArguments());
            authorizationClientActivityInteraction.sendLocalBroadcast(intent);
            authorizationClientActivityInteraction.activityShouldFinish(this);
        });
        // Sets the starting state; because validPassword is false, the button starts disabled.
        updateCreateAccountButton();
        return view;
    }

    private String text(TypeFacedEditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    private String effectiveUserId() {
        // When the user id field is hidden, the trimmed e-mail is the user id.
        return userIdEditText.getVisibility() == View.VISIBLE ? text(userIdEditText) : text(emailEditText);
    }

    /** The first entry that fails its check, as a message; null when all pass. */
    private Integer firstInvalidEntry() {
        // The order of checks decides which message is shown: e-mail, then user id, then password,
        // then phone. With a bad e-mail and a bad password, invalid_email_address is returned.
        if (!inputServices.emailAddressValidator.isValid(text(emailEditText))) {
            return R.string.invalid_email_address;
        }
        // A hidden user id field is never run through its validator.
        if (userIdEditText.getVisibility() == View.VISIBLE && !inputServices.createUserIdValidator.isValid(text(userIdEditText))) {
            return R.string.invalid_user_id;
        }
        if (!validPassword) {
            return R.string.invalid_password;
        }
        if (!validPhone) {
            return R.string.invalid_phone;
        }
        return null;
    }

    private void updateCreateAccountButton() {
        // Skips the update when the button has not been found yet, that is, before onCreateView
        // has run.
        if (createAccountButton != null) {
            createAccountButton.setEnabled(firstInvalidEntry() == null);
        }
    }

    public void setCreateAccountButtonEnabled(boolean enabled) {
        // Passing true still requires every entry to pass; passing false always disables the
        // button.
        createAccountButton.setEnabled(enabled && firstInvalidEntry() == null);
    }

    private void createAccount() {
        Integer invalid = firstInvalidEntry();
        // An invalid entry on submit shows its message under the form and sends nothing.
        if (invalid != null) {
            errorTextView.setText(invalid);
            errorTextView.setVisibility(View.VISIBLE);
            return;
        }
        errorTextView.setVisibility(View.GONE);
        // Disabled so a second tap or editor action cannot start another task. A later update, for
        // example from onClick or setCreateAccountButtonEnabled, re-enables it.
        createAccountButton.setEnabled(false);

        SignUpDataObject signUpDataObject = new SignUpDataObject();
        signUpDataObject.setEmail(text(emailEditText));
        // The username is the e-mail when the user id field is hidden.
        signUpDataObject.setUsername(effectiveUserId());
        signUpDataObject.setPassword(createPasswordView.getPassword());
        // Phone fields are set only when a number was entered.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            signUpDataObject.setPhoneNumber(phoneInputView.getUnformattedNumberWithCountryCode());
            signUpDataObject.setFormattedNationalNumber(phoneInputView.getFormattedNationalNumber());
            signUpDataObject.setCountry(phoneCountry);
            signUpDataObject.setPhoneVerificationRequired(phoneInputView.shouldVerifyPhone());
        }
        signUpDataObject.setNamespaceId(getAuthorizationClient().getNamespaceId());
        signUpDataObject.setScopes(new ArrayList<>(getAuthorizationClient().getScopes()));
        signUpDataObject.setDefaultPhoneList(getArguments() == null ? null : getArguments().getStringArrayList(BaseFlowConfiguration.ARG_PHONE_COUNTRIES_LIST_PROVIDED));
        SignUpConfiguration.SignUpFlowType flowType = getArguments() == null ? null
                : (SignUpConfiguration.SignUpFlowType) getArguments().getSerializable(SignUpConfiguration.ARG_SIGN_UP_FLOW_TYPE);
        // With no arguments or no stored flow type, DEFAULT is used.
        signUpDataObject.setFlowType(flowType == null ? SignUpConfiguration.SignUpFlowType.DEFAULT : flowType);

        // A copy, so adding the data object does not put a new key into the fragment's own
        // arguments.
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        bundle.putSerializable(SignUpAsyncBackgroundTaskFragment.ARG_SIGN_UP_DATA_OBJECT, signUpDataObject);
        startSignUpAsyncBackgroundTaskFragment(bundle, this);
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, Bundle extraInformation, int whichButton) {
        // Any alert button press re-derives the button state. This undoes the disable made at
        // submit if every entry still passes.
        updateCreateAccountButton();
    }

    @Override
    public void backButtonClicked(ImageButton backButton) {
        // Back sends its own broadcast, separate from cancel, before finishing the activity.
        authorizationClientActivityInteraction.sendLocalBroadcast(new Intent("ACTION_ON_SIGN_UP_BACK_BUTTON"));
        authorizationClientActivityInteraction.activityShouldFinish(this);
    }
}
