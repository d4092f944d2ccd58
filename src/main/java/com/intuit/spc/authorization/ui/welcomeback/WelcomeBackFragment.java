/*
 * Shows a returning-user screen that asks for whichever of email, phone, user id and full name the
 * fragment arguments mark as needing an update. Each field is validated as the user types and on
 * focus loss, and the continue button is enabled only when every validity flag passes.
 * onCreateView reads saved state and arguments, wires the listeners through the configure methods,
 * prefills fields, then starts a delayed timer that reveals a password field and makes it
 * required. The validity flags are shared by the listeners, the backend email result observer and
 * enableContinueButtonIfNeeded, which recomputes the button after each change. Continue, skip and
 * back all end in recordContactInfoStatus, which packs the entries into a WelcomeBackDataObject
 * and hands it to a background task fragment; forced phone verification turns skip into sign-out
 * and makes back do nothing.
 */
package com.intuit.spc.authorization.ui.welcomeback;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.iip.common.validators.ValidatorViewModel;
import com.intuit.iip.common.validators.ValidatorViewModelFactory;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.dto.AuthorizationConstants;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.Country;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.FragmentExtensions;
import com.intuit.spc.authorization.util.SignUpSignInInputServices;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements PhoneInputDelegate because configurePhoneInputView registers this fragment on
 * phoneInputView, which then calls phoneNumberChanged, handlePhoneEditorAction and
 * onPhoneFocusOut.
 */
public class WelcomeBackFragment extends BaseAuthorizationClientActivityFragment implements PhoneInputDelegate {

    /**
     * Argument keys read from getArguments() in onCreateView, configurePhoneInputView,
     * configureFullNameFields and recordContactInfoStatus;
     * ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION is also the saved-state key and the key read from
     * the client's fragment params.
     */
    public static final String ARG_EMAIL                              = "ARG_EMAIL";
    public static final String ARG_USERNAME                           = "ARG_USERNAME";
    public static final String ARG_PHONE                              = "ARG_PHONE";
    public static final String ARG_FIRSTNAME                          = "ARG_FIRSTNAME";
    public static final String ARG_LASTNAME                           = "ARG_LASTNAME";
    public static final String ARG_EMAIL_UPDATE_REQUIRED              = "ARG_EMAIL_UPDATE_REQUIRED";
    public static final String ARG_PHONE_UPDATE_REQUIRED              = "ARG_PHONE_UPDATE_REQUIRED";
    public static final String ARG_PHONE_VERIFICATION_REQUIRED        = "ARG_PHONE_VERIFICATION_REQUIRED";
    public static final String ARG_FULLNAME_UPDATE_REQUIRED           = "ARG_FULLNAME_UPDATE_REQUIRED";
    public static final String ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION = "ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION";
    public static final String ARG_SCOPES                             = "ARG_SCOPES";

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreateView and
     * restartTimerAfterRestore; they are instance fields but fixed values, so every instance uses
     * the same keys.
     */
    private final String SAVED_VALID_EMAIL = "SAVED_VALID_EMAIL";
    private final String SAVED_VALID_CONFIRM_EMAIL = "SAVED_VALID_CONFIRM_EMAIL";
    private final String SAVED_VALID_USER_ID = "SAVED_VALID_USER_ID";
    private final String SAVED_VALID_PHONE = "SAVED_VALID_PHONE";
    private final String SAVED_VALID_PASSWORD = "SAVED_VALID_PASSWORD";
    private final String SAVED_START_TIME = "SAVED_START_TIME";
    
    /**
     * Moment the password timer started, saved as epoch milliseconds so a restored instance can
     * work out how much of the timer is left.
     */
    private Date startTime;

    // This allows setEditTextFieldErrorRowDisplayState to know which fields have error rows
    // The layout linear layout is a direct child of the EditText's LinearLayout parent
    // This allows the error label to be added/removed/manipulated as needed
    private HashMap<TypeFacedEditText, LinearLayout> editTextFieldErrorRows = new HashMap<TypeFacedEditText, LinearLayout>();

    private Button continueButton;
    private TextView titleTextView;
    private TextView infoTextView;
    private TextView messageTextView;

    private TextView emailTextView;
    private TypeFacedEditText emailEditText;

    private TextView confirmEmailTextView;
    private TypeFacedEditText confirmEmailEditText;

    private TextView userIdTextView;
    private TypeFacedEditText userIdEditText;

    private TextView firstNameLabel;
    private TypeFacedEditText firstNameEditText;
    private TextView lastNameLabel;
    private TypeFacedEditText lastNameEditText;

    private TextView passwordTextView;
    private TypeFacedEditText passwordEditText;

    private PhoneInputView phoneInputView;
    /**
     * Number from ARG_PHONE; recordContactInfoStatus compares the submitted number against it to
     * decide whether to broadcast a phone-change event, then replaces it so the same number is
     * reported once.
     */
    private String initialPhoneNumber;

    private LinearLayout emailLayout;
    private LinearLayout confirmEmailLayout;
    private LinearLayout userIdLayout;
    private LinearLayout passwordLayout;
    private LinearLayout fullNameLayout;
    private TextView skipTextView;

    private int inputTextColor = 0;

    private int helperTextSize;

    // ensures continue button is not pressed until validations are complete
    private boolean validEmail = true;
    /**
     * validConfirmEmail turns false only when validateEmail sees an address that differs from
     * ARG_EMAIL and reveals the confirm field, or when validateConfirmEmail finds a mismatch.
     */
    private boolean validConfirmEmail = true;
    private boolean validUserId = true;
    /**
     * Stays true until displayPassword sets it false, so the password only blocks continue once
     * the timer has revealed the field.
     */
    private boolean validPassword = true;
    private boolean validPhone = true;

    private String suggestedEmail;
    private Button suggestedEmailButton;

    private View fragmentView;

    /**
     * Fragment arguments kept for later reads; onCreateView dereferences them at once, so the
     * fragment must be created with arguments.
     */
    private Bundle receivedBundle;

    private boolean emailUpdateRequired = false;
    private boolean phoneUpdateRequired = false;
    private boolean phoneVerificationRequired = false;
    private boolean userIdUpdateRequired = false;
    /**
     * Set only by displayPassword; restartTimerAfterRestore checks it to avoid a restart, and
     * recordContactInfoStatus checks it to send the typed password.
     */
    private boolean passwordRequired = false;

    /**
     * When true, the phone becomes mandatory for continue, skip signs the user out, and the back
     * button only logs.
     */
    private boolean forcePhoneVerification = false;

    private boolean fullNameVerificationRequired = false;


    private SignUpSignInInputServices updateInputValidator;

    /**
     * Gate for backend email checks: set true in onCreateView and cleared by
     * cancelValidationAsyncTasks on pause, stop and view destruction; nothing here sets it back to
     * true outside onCreateView.
     */
    private boolean shouldExecuteAsyncTasks;

    /**
     * Runs the backend email check; results arrive through the observer registered in
     * configureEmailAddressValidator, not as return values.
     */
    private ValidatorViewModel validatorViewModel;

    /**
     * Posts the delayed displayPassword call; cancelTimerIfSet clears every pending callback on
     * this handler, so any other post on it would be dropped too.
     */
    private Handler timerHandler = new Handler();

    /**
     * The continue state is recomputed from phoneInputView itself, so the validPhone flag stored
     * after it is read only by onSaveInstanceState.
     */
    @Override
    public void phoneNumberChanged(boolean validPhone, Country selectedCountry, String nsn) {
        Logger.getInstance().logInfo("phoneNumberChanged called: valid =" + (validPhone?"true":"false")
                + " Country=" + selectedCountry.getCountryCode() + " Number=" + nsn);

        enableContinueButtonIfNeeded();
        this.validPhone = validPhone;
    }

    /**
     * The keyboard action on the phone field submits only when every flag passes and the phone is
     * valid; enableContinueButtonIfNeeded runs first and refreshes the button either way, and
     * false is returned otherwise.
     */
    @Override
    public boolean handlePhoneEditorAction(EditFieldType fieldType) {
        if(enableContinueButtonIfNeeded() && phoneInputView.isValid()) {
            recordContactInfoStatus("continue", "Keyboard");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only reports a focusout metrics event for the phone field; the text and change flag are not
     * used.
     */
    @Override
    public void onPhoneFocusOut(CharSequence text, boolean hasChanged) {
        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        attributes.put(MetricsAttributeName.SCREEN_ID, "Update Contact Info");
        attributes.put(MetricsAttributeName.UI_ELEMENT_ID, "Phone");
        attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
        MetricsEventBroadcaster.broadcastEvent(
                "focusout",
                attributes,
                getOfferingId(),
                getUserIdPseudonym());
    }

    /**
     * Keeps the validity flags, the forced-verification flag and the timer start so onCreateView
     * and restartTimerAfterRestore can restore them; passwordRequired is not among them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION, forcePhoneVerification);
        outState.putBoolean(SAVED_VALID_EMAIL, validEmail);
        outState.putBoolean(SAVED_VALID_CONFIRM_EMAIL, validConfirmEmail);
        outState.putBoolean(SAVED_VALID_USER_ID, validUserId);
        outState.putBoolean(SAVED_VALID_PHONE, validPhone);
        outState.putBoolean(SAVED_VALID_PASSWORD, validPassword);
        // startTime is assigned in onCreate, so the else branch only logs; without a saved start,
        // restartTimerAfterRestore reads 0.
        if (startTime != null) {
            outState.putLong(SAVED_START_TIME, startTime.getTime());
        } else {
            Logger.getInstance().logInfo("null startTime in onSaveInstanceState - why?");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overwritten by restartTimerAfterRestore when saved state exists, so this value only
        // governs a fresh start.
        startTime = Calendar.getInstance().getTime();

        ValidatorViewModelFactory factory = new ValidatorViewModelFactory(getAuthorizationClient().getHttpClient());
        // The view model is scoped to the activity through ViewModelProvider, so it is shared with
        // other fragments of that activity and survives this fragment's recreation; onCreateView
        // relies on it being set here.
        validatorViewModel = new ViewModelProvider(requireActivity(), factory).get(ValidatorViewModel.class);
    }

    /**
     * Builds the screen in a fixed order: look up views, style them, restore flags, read
     * arguments, derive which updates apply, wire listeners, prefill fields, start the password
     * timer and report a page view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.welcome_back, container, false);

        emailLayout = fragmentView.findViewById(R.id.email_Layout);
        confirmEmailLayout = fragmentView.findViewById(R.id.confirm_email_Layout);
        userIdLayout = fragmentView.findViewById(R.id.userId_layout);
        passwordLayout = fragmentView.findViewById(R.id.welcomeback_password_Layout);
        fullNameLayout = fragmentView.findViewById(R.id.fullname_layout);

        titleTextView = fragmentView.findViewById(R.id.wb_title_TV);
        infoTextView = fragmentView.findViewById(R.id.wb_info_TV);
        messageTextView = fragmentView.findViewById(R.id.wb_message_TV);

        emailTextView = fragmentView.findViewById(R.id.email_TV);
        emailEditText = fragmentView.findViewById(R.id.email_edit_text);

        confirmEmailTextView = fragmentView.findViewById(R.id.confirm_email_TV);
        confirmEmailEditText = fragmentView.findViewById(R.id.confirm_email_edit_text);

        userIdTextView = fragmentView.findViewById(R.id.userId_TV);
        userIdEditText = fragmentView.findViewById(R.id.userId_edit_text);

        firstNameLabel = fragmentView.findViewById(R.id.firstname_TV);
        firstNameEditText = fragmentView.findViewById(R.id.firstname_edit_text);
        lastNameLabel = fragmentView.findViewById(R.id.lastname_TV);
        lastNameEditText = fragmentView.findViewById(R.id.lastname_edit_text);

        passwordTextView = fragmentView.findViewById(R.id.wb_password_TV);
        passwordEditText = fragmentView.findViewById(R.id.password_ET);


        skipTextView = fragmentView.findViewById(R.id.skip_TV);
        phoneInputView = fragmentView.findViewById(R.id.phone_input_view);

        continueButton = fragmentView.findViewById(R.id.wb_continue_Button);

        // Colors are resolved against the application context, which requires getActivity() to be
        // non-null at this point.
        int color_background = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.view_background_color);
        int color_title = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.title_color_no_background);
        int color_body = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.body_color);
        int color_label = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.label_color);
        int color_helper = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.helper_color);
        inputTextColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.input_color);
        int color_link = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.link_color);
        int color_primary_button_text = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.primary_button_text_color);

        int size_title = getResources().getInteger(R.integer.title_text_size);
        helperTextSize = getResources().getInteger(R.integer.helper_text_size);
        int size_input = getResources().getInteger(R.integer.input_text_size);
        int size_link = getResources().getInteger(R.integer.link_text_size);
        int size_primary_button_text = getResources().getInteger(R.integer.button_text_size);

        // Restoring the flags before the listeners are wired means the first
        // enableContinueButtonIfNeeded calls see the saved values; phone validity goes to
        // phoneInputView because the button logic reads it from the view.
        if(savedInstanceState != null) {
            validEmail = savedInstanceState.getBoolean(SAVED_VALID_EMAIL);
            validConfirmEmail = savedInstanceState.getBoolean(SAVED_VALID_CONFIRM_EMAIL);
            validUserId = savedInstanceState.getBoolean(SAVED_VALID_USER_ID);
            phoneInputView.setPhoneValid(savedInstanceState.getBoolean(SAVED_VALID_PHONE));
            validPassword = savedInstanceState.getBoolean(SAVED_VALID_PASSWORD);

            // This restored value is only a fallback: fragment params read below replace it
            // whenever they are present.
            forcePhoneVerification = savedInstanceState.getBoolean(ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION);
        }

        // Set view and sub-view colors, text sizes
        fragmentView.setBackgroundColor(color_background);

        titleTextView.setTextColor(color_title);
        infoTextView.setTextColor(color_title);
        messageTextView.setTextColor(color_title);

        emailTextView.setTextColor(color_label);
        emailEditText.setTextColor(inputTextColor);
        emailEditText.setHintTextColor(color_helper);

        confirmEmailTextView.setTextColor(color_label);
        confirmEmailEditText.setTextColor(inputTextColor);
        confirmEmailEditText.setHintTextColor(color_helper);

        userIdTextView.setTextColor(color_label);
        userIdEditText.setTextColor(inputTextColor);
        userIdEditText.setHintTextColor(color_helper);

        firstNameLabel.setTextColor(color_label);
        lastNameLabel.setTextColor(color_label);

        firstNameEditText.setTextColor(inputTextColor);
        firstNameEditText.setHintTextColor(color_helper);

        lastNameEditText.setTextColor(inputTextColor);
        lastNameEditText.setHintTextColor(color_helper);

        passwordTextView.setTextColor(color_label);
        passwordEditText.setHintTextColor(color_helper);

        continueButton.setTextColor(color_primary_button_text);

        // Map input and button text font sizes
        titleTextView.setTextSize(size_title);
        infoTextView.setTextSize(size_input);
        messageTextView.setTextSize(size_input);

        emailTextView.setTextSize(helperTextSize);
        emailEditText.setTextSize(size_input);

        confirmEmailTextView.setTextSize(helperTextSize);
        confirmEmailEditText.setTextSize(size_input);

        userIdTextView.setTextSize(helperTextSize);
        userIdEditText.setTextSize(size_input);

        firstNameLabel.setTextSize(helperTextSize);
        lastNameLabel.setTextSize(helperTextSize);

        firstNameEditText.setTextSize(size_input);
        lastNameEditText.setTextSize(size_input);

        passwordTextView.setTextSize(helperTextSize);
        passwordEditText.setTextSize(size_input);

        continueButton.setTextSize(size_primary_button_text);
        skipTextView.setTextSize(size_link);

        // Read the required updates from the fragment arguments
        receivedBundle = getArguments();
        // getBoolean returns false for absent keys, so a missing flag means that update is not
        // required.
        emailUpdateRequired = receivedBundle.getBoolean(ARG_EMAIL_UPDATE_REQUIRED);
        phoneUpdateRequired = receivedBundle.getBoolean(ARG_PHONE_UPDATE_REQUIRED);
        phoneVerificationRequired = receivedBundle.getBoolean(ARG_PHONE_VERIFICATION_REQUIRED);
        fullNameVerificationRequired = receivedBundle.getBoolean(ARG_FULLNAME_UPDATE_REQUIRED);

        // Fragment params set by the app override any saved forcePhoneVerification value
        Bundle fragmentParams = authorizationClientActivityInteraction.getAuthorizationClient().getFragmentParams(TAG);
        // Params are looked up under TAG from the base class; when present, a missing force key
        // reads as false and clears any restored value.
        if(fragmentParams != null) {
            forcePhoneVerification = fragmentParams.getBoolean(ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION, false);
            Logger.getInstance().logInfo("WelcomeBack: forcePhoneVerification is " + forcePhoneVerification);
        }

        // Set title and description if only phone is required.
        if (!emailUpdateRequired && phoneUpdateRequired) {
            // The title branch runs before phone verification is folded into phoneUpdateRequired,
            // so a verification-only request keeps the layout's default title.
            String phone = receivedBundle.getString(WelcomeBackFragment.ARG_PHONE, "");

            // An empty or absent ARG_PHONE means no number is on file: the add-phone title is
            // shown and the info line hidden; otherwise the update-phone texts are shown.
            if (phone.equals("")) {
                titleTextView.setText(R.string.welcome_back_add_phone);
                infoTextView.setVisibility(View.GONE);
                messageTextView.setText(R.string.welcome_back_phone_purpose_description);
            } else {
                infoTextView.setText(R.string.welcome_back_update_phone);
                messageTextView.setText(R.string.welcome_back_update_phone_message);
            }
        }

        // Treat phone verification required the same as "phoneUpdateRequired"
        if(phoneVerificationRequired) {
            // From here on phoneUpdateRequired covers both cases, which makes the phone mandatory
            // in enableContinueButtonIfNeeded and visible in configurePhoneInputView.
            phoneUpdateRequired = phoneVerificationRequired;
        }

        // An absent username reads as an empty string, which contains no "@" and so never triggers
        // a user id update.
        String userId = receivedBundle.getString(WelcomeBackFragment.ARG_USERNAME, "");

        // A username that is an email address must also be updated along with the email
        if (userId.contains("@") && emailUpdateRequired) {
            userIdUpdateRequired = true;
        }

        // validateEmail and validateUserId take their format checks from these validators, so they
        // must exist before any listener or prefill fires.
        updateInputValidator = authorizationClientActivityInteraction.getAuthorizationClient().signUpInputValidators(SignUpSignInInputServices.FlowType.WELCOMEBACK);

        // Set before the listeners and the email prefill so that the prefill can already start a
        // backend email check.
        shouldExecuteAsyncTasks = true;

        // The result observer is registered before the fields are wired, so a check started by the
        // prefill below has a receiver.
        configureEmailAddressValidator();
        configureFragmentView();

        // The prefill runs through the email TextWatcher, which validates the text and may start a
        // backend check; because it equals ARG_EMAIL, validateEmail leaves the confirm field as
        // the layout has it, and the lines below hide it outright.
        if(emailUpdateRequired) {
            if(!receivedBundle.getString(WelcomeBackFragment.ARG_EMAIL, "").equals(""))
            {
                emailEditText.setText(receivedBundle.getString(WelcomeBackFragment.ARG_EMAIL));
                // The prefilled email needs no confirmation
                confirmEmailLayout.setVisibility(View.GONE);
                validConfirmEmail = true;
                enableContinueButtonIfNeeded();
            }
        }

        // Set after the email prefill because the email watcher clears this field when
        // userIdUpdateRequired is true; the reverse order would wipe the prefilled user id. The
        // layout starts hidden and only the email watcher reveals it.
        userIdEditText.setText(userId);
        userIdLayout.setVisibility(View.GONE);

        // Recomputes once with every flag settled; configureContinueButton had disabled the
        // button.
        enableContinueButtonIfNeeded();

        // Started last so that displayPassword, which may run at once on restore, finds the phone
        // and password views configured.
        initializePasswordTimer(savedInstanceState);

        // Broadcast view contact info event
        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        attributes.put(MetricsAttributeName.SCREEN_ID, "Update Contact Info");
        attributes.put(MetricsAttributeName.EVENT_CATEGORY, "page");
        MetricsEventBroadcaster.broadcastEvent(
                "pageView",
                attributes,
                getOfferingId(),
                getUserIdPseudonym());

        return fragmentView;
    }

    /**
     * Applies any testing override first so both a fresh timer and the remaining time after a
     * restore use the overridden length.
     */
    private void initializePasswordTimer(Bundle savedInstanceState) {

        checkForTestingTimerOverride(authorizationClientActivityInteraction.getAuthorizationClient());

        if (savedInstanceState != null) {
            restartTimerAfterRestore(savedInstanceState);
        } else {
            // Start a timer for AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH milliseconds to display the password field
            this.createTimer(AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH);
        }
    }

    private void restartTimerAfterRestore(Bundle savedInstanceState) {
        long startTimeLong = savedInstanceState.getLong(SAVED_START_TIME);

        // A positive saved value is a real start time; 0 means none was saved, and startTime is
        // then reset to now.
        if (startTimeLong > 0) {
            startTime = new Date(startTimeLong);
        } else {
            startTime = new Date();
            Logger.getInstance().logInfo("startTime was not retrieved from saved-state, resetting to now!");
        }

        // passwordRequired is not saved, so on a new instance it is still false here; the check
        // only stops a restart when this same instance already showed the password.
        if (passwordRequired) {
            return;
        }

        // Check if the timer has expired while the app was in the background
        long actualTime = Calendar.getInstance().getTime().getTime();
        // passedTime uses the raw saved value, so a missing start (0) makes it the whole epoch
        // time and the password is shown at once.
        long passedTime = actualTime - startTimeLong;

        if (passedTime >= AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH) {
            displayPassword();
        } else {
            // Example: if the length were 60000 ms and the start was saved 45000 ms ago,
            // passedTime is 45000 and a 15000 ms timer is created; a start saved 70000 ms ago
            // shows the password immediately.
            long timerLength = AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH - passedTime;

            createTimer(timerLength);
        }
    }

    /**
     * A positive override replaces the static PASSWORD_REQUIRED_TIMER_LENGTH, so every later
     * reader in the process sees the new length, not only this fragment; zero or a negative value
     * leaves it unchanged.
     */
    private void checkForTestingTimerOverride(AuthorizationClient client) {
        long overrideTimerLength = client.getTestingConfiguration().getPasswordTimerOverride();

        if (overrideTimerLength > 0) {
            Logger.getInstance().logInfo("Overriding password timer for testing. New value is " + overrideTimerLength);
            AuthorizationConstants.PASSWORD_REQUIRED_TIMER_LENGTH = overrideTimerLength;
        }
    }

    /**
     * Cancels pending posts first so at most one password timer is queued; exceptions from
     * displayPassword are logged rather than thrown out of the handler.
     */
    private void createTimer(long timerLength) {
        Logger.getInstance().logInfo("Creating timer with duration " + timerLength + ")");
        cancelTimerIfSet();

        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    displayPassword();
                } catch (Exception ex) {
                    Logger.getInstance().logError("Welcome Back UI password field timer exception");
                    Logger.getInstance().log(ex);
                }
            }
        }, timerLength);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable and message on timerHandler,
     * not only the password timer.
     */
    private void cancelTimerIfSet() {
        if (timerHandler != null) {
            Logger.getInstance().logInfo("cancelling existing timer");
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops backend checks when the fragment leaves the foreground; the gate stays closed on
     * resume, so typing and focus loss then skip the backend email check.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelValidationAsyncTasks();
        Logger.getInstance().logInfo("onPause() - disabled async calls");
    }

    /**
     * Repeats the cancellation on stop; a second call only clears the flag again and repeats
     * cancelAllAsyncRequests.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelValidationAsyncTasks();
        Logger.getInstance().logInfo("onStop() - disabled async calls");
    }

    /**
     * Cancelling the timer here keeps displayPassword from running against views that no longer
     * exist.
     */
    @Override
    public void onDestroyView() {
        Logger.getInstance().logInfo("onDestroyView() - disabled async calls");
        super.onDestroyView();
        cancelValidationAsyncTasks();
        cancelTimerIfSet();
    }

    /**
     * updateInputValidator is null only when onCreateView has not yet reached its assignment, in
     * which case only the gate is cleared.
     */
    private void cancelValidationAsyncTasks() {
        shouldExecuteAsyncTasks = false;
        if (updateInputValidator != null) {
            updateInputValidator.cancelAllAsyncRequests();
        }
    }

    /**
     * Sets the right-hand icon, bottom padding and background for a state: ERROR and WARNING set
     * bottom padding 0 and remove the background, PASSED sets it equal to the left padding,
     * DEFAULT to left plus 8. With a left padding of 16 that gives 16 and 24; since left padding
     * never changes here, repeated calls do not accumulate.
     */
    private void applyCheckmarkToTextField(TypeFacedEditText editTextField, EditTextFieldErrorDisplayState displayState) {
        // A null field is logged and rejected with IllegalArgumentException before any setter is
        // touched.
        if (editTextField == null) {
            Logger.getInstance().logError("editTextField must not be null");
            throw new IllegalArgumentException("editTextField must not be null");
        }

        switch (displayState) {
            case ERROR:

                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error_with_arrow, 0);
                editTextField.setPadding(editTextField.getPaddingLeft(), editTextField.getPaddingTop(), editTextField.getPaddingRight(), 0);
                editTextField.setBackgroundResource(0); // Remove Android blue highlight on error
                break;

            case WARNING:

                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning_with_arrow, 0);
                editTextField.setPadding(editTextField.getPaddingLeft(), editTextField.getPaddingTop(), editTextField.getPaddingRight(), 0);
                editTextField.setBackgroundResource(0); // Remove Android blue highlight on error
                break;

            case PASSED:

                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_correct, 0);
                editTextField.setPadding(editTextField.getPaddingLeft(), editTextField.getPaddingTop(), editTextField.getPaddingRight(), editTextField.getPaddingLeft());
                editTextField.setBackgroundResource(R.drawable.edit_text_style); // Restore Android blue highlight on edit
                break;

            default:

                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                editTextField.setPadding(editTextField.getPaddingLeft(), editTextField.getPaddingTop(), editTextField.getPaddingRight(), editTextField.getPaddingLeft() + 8);
                editTextField.setBackgroundResource(R.drawable.edit_text_style);
        }
    }

    /**
     * Removes the row only when the stored row's view id equals rowType, so a row of another kind
     * stays; it relies on the row being a child of the field's LinearLayout parent, as the map's
     * comment describes.
     */
    private void removeEditTextFieldErrorRow(TypeFacedEditText editTextField, int rowType) {
        LinearLayout editTextFieldErrorRow = editTextFieldErrorRows.get(editTextField);
        if (editTextFieldErrorRow != null && editTextFieldErrorRow.getId() == rowType) {
            ((LinearLayout) editTextField.getParent()).removeView(editTextFieldErrorRow);
            editTextFieldErrorRows.remove(editTextField);
        }
    }

    /**
     * Whitespace-only text counts as text; only a null field, null text or an empty string return
     * false.
     */
    private boolean editTextHasText(EditText editTextField) {
        if (editTextField == null) return false;
        if (editTextField.getText() == null) return false;

        String fieldText = editTextField.getText().toString();
        if (fieldText == null || fieldText.isEmpty()) return false;

        return true;
    }

    private void validateEmail(String emailString) {

        if (emailString != null) { emailString = emailString.trim(); }

        if (emailString != null && emailString.length() > 0) {

            // If the email address differs from the one passed in, show confirmEmailLayout
            // so the user has to confirm the new address.
            if(!emailString.equals(receivedBundle.getString(ARG_EMAIL)))
            {
                // The comparison with ARG_EMAIL is exact and case-sensitive, so changing only the
                // case still reveals the confirm field; typing the original address back does not
                // hide it again here.
                confirmEmailLayout.setVisibility(View.VISIBLE);
                validConfirmEmail = false;
            }

            // This refresh runs before validEmail is updated, so it uses the previous result; the
            // call at the end settles the state.
            enableContinueButtonIfNeeded();

            // Only trimmed lengths from 5 to 255 pass this check.
            if (emailString.length() >= 256 || emailString.length() <= 4) {
                validEmail = false;
            }

            // Validate that no spaces or tabs exist in the email
            else if (emailString.contains(" ") || emailString.contains("\t")) {
                validEmail = false;
            }

            else {
                // validates the email format
                validEmail = updateInputValidator.emailAddressValidator.isValid(emailString);
            }

            // If confirmEmail layout is visible, check confirmEmail value.
            if(validEmail && confirmEmailLayout.getVisibility() == View.VISIBLE)
            {
                // The confirm value is rechecked only when it has text; an empty confirm field
                // keeps its current validConfirmEmail.
                String confirmEmailString = confirmEmailEditText.getText().toString();
                if(editTextHasText(confirmEmailEditText)) {
                    validateConfirmEmail(confirmEmailString);
                }
            }
        }
        else {
            // Empty or whitespace-only input is invalid; validConfirmEmail is left as it was.
            validEmail = false;
        }

        enableContinueButtonIfNeeded();
    }

    private void validateConfirmEmail(String confirmEmailString) {
        if(!validEmail) {   // Already validated email - not valid so no point checking confirm email
            validConfirmEmail = false;
            return;
        }

        String emailString;
        // A failing read of the email text falls back to an empty string, which can then only
        // match an empty confirm value.
        try
        {
           emailString = emailEditText.getText().toString();
        }
        catch(Exception ex)
        {
            emailString = "";
        }

        if(confirmEmailString != null && emailString.trim().toLowerCase().equals(confirmEmailString.trim().toLowerCase()) || confirmEmailLayout.getVisibility() != View.VISIBLE)
        {
            validConfirmEmail = true;
        }
        else
            validConfirmEmail = false;

        enableContinueButtonIfNeeded();
    }


    // Checks the validity of the email address entered in edit text against the back-end
    private void validateEmailAsync(String emailString) {
        // Null input only logs a warning; the outcome of a started check comes back through the
        // observer in configureEmailAddressValidator.
        if (emailString == null) {
            Logger.getInstance().logWarn("skipping validateEmailAsyncDetailed() due to problem getting text from email edit text field");
            return;
        }

        validatorViewModel.validateEmail(emailString);
    }

    /**
     * Trims, treats empty input as invalid, otherwise defers to createUserIdValidator, and then
     * refreshes the button.
     */
    private void validateUserId(String userIdString) {

        if (userIdString != null) { userIdString = userIdString.trim(); }

        if (userIdString != null && userIdString.length() > 0) {
            validUserId = updateInputValidator.createUserIdValidator.isValid(userIdString);
        }
        else {
            validUserId = false;
        }

        enableContinueButtonIfNeeded();
    }

    /**
     * Revalidates with the trimmed text, then shows a checkmark or the mismatch error row;
     * validConfirmEmail does not change between the two checks, so exactly one of them applies.
     */
    private void onConfirmEmailFocusOut()
    {
        if(confirmEmailEditText.getText() != null)
        {
            String confirmEmailString = confirmEmailEditText.getText().toString().trim();
            validateConfirmEmail(confirmEmailString);
        }

        if(validConfirmEmail)
        {
            setEditTextFieldErrorRowDisplayState(confirmEmailEditText, EditTextFieldErrorDisplayState.PASSED);
        }

        if(!validConfirmEmail)
        {
            setEditTextFieldErrorRowDisplayState(confirmEmailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_confirm_email_address);
        }
    }


    /**
     * Obtains the field's row through getEditTextFieldErrorRow with the shared map and
     * fragmentView; ERROR and WARNING read errorMessageResIds[0], so callers must pass a message
     * id for those states, while PASSED and DEFAULT need none and hide the row.
     */
    public void setEditTextFieldErrorRowDisplayState(TypeFacedEditText editTextField, EditTextFieldErrorDisplayState displayState, int... errorMessageResIds) {
        LinearLayout editTextFieldErrorRow = getEditTextFieldErrorRow(editTextField, editTextFieldErrorRows, fragmentView);
        switch (displayState) {

            case PASSED:

                editTextFieldErrorRow.setVisibility(View.GONE);
                applyCheckmarkToTextField(editTextField, EditTextFieldErrorDisplayState.PASSED);
                break;

            case ERROR:

                applyCheckmarkToTextField(editTextField, EditTextFieldErrorDisplayState.ERROR);
                TypeFacedTextView editTextFieldErrorTextView = (TypeFacedTextView) editTextFieldErrorRow.findViewById(R.id.edit_text_error_layout_text_view);
                editTextFieldErrorTextView.setText(errorMessageResIds[0]);

                // Set text background to the error color to indicate error to user.
                editTextFieldErrorTextView.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.edit_text_error_layout_background_color));
                editTextFieldErrorRow.setVisibility(View.VISIBLE);
                break;

            case WARNING:

                applyCheckmarkToTextField(editTextField, EditTextFieldErrorDisplayState.WARNING);
                TypeFacedTextView editTextFieldWarningTextView = (TypeFacedTextView) editTextFieldErrorRow.findViewById(R.id.edit_text_error_layout_text_view);
                editTextFieldWarningTextView.setText(errorMessageResIds[0]);

                // Set text background to the warning color to indicate warning to user.
                editTextFieldWarningTextView.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.edit_text_warning_layout_background_color));
                editTextFieldErrorRow.setVisibility(View.VISIBLE);
                break;

            default:

                editTextFieldErrorRow.setVisibility(View.GONE);
                applyCheckmarkToTextField(editTextField, EditTextFieldErrorDisplayState.DEFAULT);
        }
    }


    /**
     * Formats the email_suggestion string with the suggested address, shows it in a row built from
     * sign_up_warning_layout, and remembers the address; each call re-registers the click listener
     * on the suggestion button found in that row.
     */
    private void setEditTextFieldWarningRowDisplayStateWithDynamicString(TypeFacedEditText editTextField, String dynamicString) {
        String warningText = String.format(getActivity().getApplicationContext().getString(R.string.email_suggestion), dynamicString);

        applyCheckmarkToTextField(editTextField, EditTextFieldErrorDisplayState.WARNING);
        LinearLayout editTextFieldErrorRow = getEditTextFieldErrorRow(editTextField, editTextFieldErrorRows, fragmentView, R.layout.sign_up_warning_layout);
        TypeFacedTextView warningTextView = editTextFieldErrorRow.findViewById(R.id.edit_text_error_layout_text_view);
        warningTextView.setText(warningText);
        editTextFieldErrorRow.setVisibility(View.VISIBLE);

        suggestedEmailButton = editTextFieldErrorRow.findViewById(R.id.suggested_email_Button);
        suggestedEmail = dynamicString;

        configureSuggestedEmailButton();
    }

    /**
     * Example: with phoneUpdateRequired true and an empty national number, phoneOK is false and
     * the button stays disabled even if every flag is true; with neither phone flag set, phone
     * validity is ignored. The return value lets keyboard handlers submit only when the button
     * would be enabled.
     */
    public boolean enableContinueButtonIfNeeded() {
        boolean shouldEnable = false;

        boolean phoneOK = true;
        if (phoneUpdateRequired || forcePhoneVerification) {
            // if a phone is required, then make sure that we have a valid phone
            phoneOK = !phoneInputView.getFormattedNationalNumber().isEmpty() &&
                    phoneInputView.isValid();
        }
        // Fields that are never shown keep their flags at true, so only displayed, validated
        // fields can block continue.
        if (validEmail && validConfirmEmail && validUserId && validPassword && phoneOK) {
            shouldEnable = true;
        }

        setContinueButtonEnabled(shouldEnable);
        return shouldEnable;
    }

    private void setContinueButtonEnabled(boolean enabled) {
        // Handles setting continue button to active or passive state, depending upon required input validation.

        if (enabled) {
            continueButton.setAlpha(1.0f);
        }
        else {
            // The passive alpha is read as a fraction resource with base and parent base 1, so the
            // resource's fraction is used as is.
            continueButton.setAlpha(getResources().getFraction(R.fraction.primary_button_passive_alpha, 1, 1));
        }

        continueButton.setEnabled(enabled);
    }

    /**
     * Runs from the timer or on restore: switches the phone field's keyboard action to Next, makes
     * the password required and not yet valid so continue disables until one is typed, cancels any
     * pending timer so it cannot fire again, then fades the field in.
     */
    public void displayPassword() {
        // Update Ime options so keyboard changes as appropriate.
        phoneInputView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        passwordRequired = true;
        validPassword = false;
        enableContinueButtonIfNeeded();

        cancelTimerIfSet();

        passwordAnimation();
    }

    /**
     * The layout is made visible before the 500 ms fade from alpha 0 to 1 starts, so the animation
     * has something to draw.
     */
    private void passwordAnimation() {
        final float startAlpha = 0.0f;
        final float endAlpha = 1.0f;
        final long duration = 500;

        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(duration);
        passwordLayout.setVisibility(View.VISIBLE);
        passwordLayout.startAnimation(anim);
    }

    /**
     * Every configure method reads flags set earlier in onCreateView, so this must run after the
     * arguments have been read.
     */
    private void configureFragmentView() {

        configureContinueButton();
        configureEmailAddressEditText();
        configureUserIdEditText();
        configurePasswordEditText();
        configureSkip();
        configurePhoneInputView();
        configureFullNameFields();

    }

    private void configureEmailAddressValidator() {
        // Maps the backend result onto the email field: VALID sets validEmail and shows a
        // checkmark, WARNING and ERROR offer a suggested address when one is given and otherwise
        // show a warning row, and UNKNOWN clears the decoration; the button is refreshed in every
        // case.
        validatorViewModel.getEmailValidateResultLiveEvent().observe(this, new Observer<AccountsService.ValidateEmailResult>() {
            @Override
            public void onChanged(AccountsService.ValidateEmailResult validateEmailResult) {
                switch (validateEmailResult.getStatusType()) {
                    case VALID:
                        validEmail = true;
                        setEditTextFieldErrorRowDisplayState(emailEditText, EditTextFieldErrorDisplayState.PASSED);
                        break;
                    // WARNING and ERROR leave validEmail unchanged, so a locally valid address can
                    // still enable continue after a backend warning or error; both are shown in
                    // warning style.
                    case WARNING:
                        if (validateEmailResult.getSuggestedEmail() != null && !validateEmailResult.getSuggestedEmail().isEmpty()) {
                            setEditTextFieldWarningRowDisplayStateWithDynamicString(emailEditText, validateEmailResult.getSuggestedEmail());
                        } else {
                            setEditTextFieldErrorRowDisplayState(emailEditText, EditTextFieldErrorDisplayState.WARNING, R.string.warning_double_check_email_address);
                        }
                        break;
                    case ERROR:
                        if (validateEmailResult.getSuggestedEmail() != null && !validateEmailResult.getSuggestedEmail().isEmpty()) {
                            setEditTextFieldWarningRowDisplayStateWithDynamicString(emailEditText, validateEmailResult.getSuggestedEmail());
                        } else {
                            setEditTextFieldErrorRowDisplayState(emailEditText, EditTextFieldErrorDisplayState.WARNING, R.string.warning_invalid_email_address_format);
                        }
                        break;
                    case UNKNOWN:
                        setEditTextFieldErrorRowDisplayState(emailEditText, EditTextFieldErrorDisplayState.DEFAULT);
                        break;
                    default:
                        break;
                }
                enableContinueButtonIfNeeded();
            }
        });
    }

    /**
     * Shows the name fields, prefilled from the arguments, only when a full-name update is
     * required; absent names prefill as empty.
     */
    private void configureFullNameFields() {
        if (fullNameVerificationRequired) {
            fullNameLayout.setVisibility(View.VISIBLE);
            String firstName = receivedBundle.getString(ARG_FIRSTNAME, "");
            String lastName = receivedBundle.getString(ARG_LASTNAME, "");
            firstNameEditText.setText(firstName);
            lastNameEditText.setText(lastName);
        }
    }

    /**
     * Registers this fragment as delegate, passes the requirement flags and the allowed country
     * list, then prefills the number and selects a country for it.
     */
    private void configurePhoneInputView() {

        initialPhoneNumber = receivedBundle.getString(ARG_PHONE);

        phoneInputView.setDelegate(this);
        // setRequired follows the verification flag only; whether the phone blocks continue is
        // decided separately in enableContinueButtonIfNeeded.
        phoneInputView.setRequired(isPhoneVerificationRequired());
        phoneInputView.setVerificationForced(forcePhoneVerification);

        phoneInputView.setAppDefinedAllowedCountryIso2Codes(
                receivedBundle.getStringArrayList(
                        "ARG_PHONE_COUNTRIES_LIST_PROVIDED"));

        phoneInputView.setPhoneNumber(initialPhoneNumber);
        phoneInputView.selectCountryForInternationalPhoneNumber(initialPhoneNumber);

        phoneInputView.setScreenId("Update Contact Info");
        phoneInputView.setOfferingId(getOfferingId());
        phoneInputView.setUserIdPseudonym(getUserIdPseudonym());

        // By now phoneUpdateRequired already includes verification, so this test is true whenever
        // either argument flag was set.
        if (isPhoneNumberRequired() || isPhoneVerificationRequired()) {
            phoneInputView.setVisibility(View.VISIBLE);
        } else {
            phoneInputView.setVisibility(View.GONE);
        }
    }

    private boolean isPhoneNumberRequired() {
        return phoneUpdateRequired;
    }

    private boolean isPhoneVerificationRequired() {
        return phoneVerificationRequired;
    }

    /**
     * When no email update is required, the email and confirm fields get no listeners and their
     * flags stay true.
     */
    private void configureEmailAddressEditText() {
        // If email is not required, don't do any email related validations.
        if (!emailUpdateRequired) return;
        emailLayout.setVisibility(View.VISIBLE);

        // On focus loss the local result is shown first, then a backend check starts when the
        // address passed locally and async work is still allowed.
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(emailEditText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus out, show the validation result.
                if (!hasFocus) {
                    // Clears a leftover suggestion row only; a row with another id stays.
                    removeEditTextFieldErrorRow(emailEditText, R.id.warning_layout);

                    if (validEmail) {
                        setEditTextFieldErrorRowDisplayState(emailEditText, EditTextFieldErrorDisplayState.PASSED);
                    }

                    if (!validEmail) {
                        setEditTextFieldErrorRowDisplayState(emailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_email_address);
                    }

                    if (shouldExecuteAsyncTasks && validEmail) {
                        validateEmailAsync(emailEditText.getText().toString().trim());
                    }

                    // If confirm email is shown and has text, revalidate it
                    if ( editTextHasText(confirmEmailEditText) && confirmEmailLayout.getVisibility() == View.VISIBLE)
                    {
                        String confirmEmailString = confirmEmailEditText.getText().toString();
                        // validateConfirmEmail runs here and again inside onConfirmEmailFocusOut
                        // with trimmed text, which also updates the confirm row.
                        validateConfirmEmail(confirmEmailString);
                        onConfirmEmailFocusOut();
                    }
                }

                // On focus, replace the hint with the label.
                else {

                    // The hint is cleared and the label shown; nothing in this class restores the
                    // hint later.
                    emailEditText.setHint(null);
                    emailTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Reports a focusout metrics event for the email field.
        emailEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener() {
            public void onFocusOutTextChanged(EditText editText, CharSequence text, boolean hasChanged) {
                // Broadcast event
                Map<MetricsAttributeName, String> attributes = new HashMap<>();
                attributes.put(MetricsAttributeName.SCREEN_ID, "Update Contact Info");
                attributes.put(MetricsAttributeName.UI_ELEMENT_ID, "Email");
                attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
                MetricsEventBroadcaster.broadcastEvent(
                        "focusout",
                        attributes,
                        getOfferingId(),
                        getUserIdPseudonym());
            }
        });

        // Validation runs after each edit, including edits made by setText, so the prefill and the
        // suggestion button go through this watcher too.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Validate as the user types so the field shows the appropriate state.
                if (editTextHasText(emailEditText)) {

                    // If userId is being updated, make the field visible and clear it.
                    if (userIdUpdateRequired) {
                        userIdLayout.setVisibility(View.VISIBLE);
                        // Every change of the email clears the user id, so a user id tied to the
                        // old address must be entered again.
                        userIdEditText.setText("");
                    }

                    validateEmail(editable.toString());

                    if (validEmail) {
                        setEditTextFieldErrorRowDisplayState(emailEditText, EditTextFieldErrorDisplayState.PASSED);
                    }
                    else {
                        // While typing, an invalid address is shown undecorated; the error row
                        // appears only on focus loss.
                        applyCheckmarkToTextField(emailEditText, EditTextFieldErrorDisplayState.DEFAULT);
                    }

                    // Every edit that yields a locally valid address starts another backend check.
                    if (validEmail && shouldExecuteAsyncTasks) {
                        validateEmailAsync(editable.toString());
                    }
                }
            }
        });

        InstrumentationCallbacks.setOnFocusChangeListenerCalled(confirmEmailEditText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus out, show the validation result.
                if (!hasFocus) {
                    onConfirmEmailFocusOut();
                }

                // On focus, replace the hint with the label.
                else {
                    confirmEmailEditText.setHint(null);
                    confirmEmailTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmEmailEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener() {
            public void onFocusOutTextChanged(EditText editText, CharSequence text, boolean hasChanged) {
                // Broadcast event
                Map<MetricsAttributeName, String> attributes = new HashMap<>();
                attributes.put(MetricsAttributeName.SCREEN_ID, "Update Contact Info");
                attributes.put(MetricsAttributeName.UI_ELEMENT_ID, "Confirm Email");
                attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
                MetricsEventBroadcaster.broadcastEvent(
                        "focusout",
                        attributes,
                        getOfferingId(),
                        getUserIdPseudonym());
            }
        });

        // Typing in the confirm field only ever adds the checkmark; a mismatch is shown on focus
        // loss.
        confirmEmailEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Validate as the user types so the field shows the appropriate state.
                String confirmEmailString = s.toString();
                validateConfirmEmail(confirmEmailString);

                if (validConfirmEmail && validEmail) {
                    setEditTextFieldErrorRowDisplayState(confirmEmailEditText, EditTextFieldErrorDisplayState.PASSED);
                }
            }
        });

    }

    /**
     * Caps input at 256 characters; listeners are attached only when the user id must change, so
     * otherwise the prefilled value is never validated and validUserId stays true.
     */
    private void configureUserIdEditText() {

        CommonUtil.setMaxLength(userIdEditText, 256);

        if (userIdUpdateRequired) {
            InstrumentationCallbacks.setOnFocusChangeListenerCalled(userIdEditText, new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus out, validate and show the result.
                    if (!hasFocus) {
                        // Focus loss validates the trimmed text and always ends with either a
                        // checkmark or the invalid-user-id row.
                        validateUserId(userIdEditText.getText().toString().trim());

                        if (validUserId) {
                            setEditTextFieldErrorRowDisplayState(userIdEditText, EditTextFieldErrorDisplayState.PASSED);
                        }

                        if (!validUserId) {
                            setEditTextFieldErrorRowDisplayState(userIdEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_user_id);
                        }
                    }

                    // On focus, replace the hint with the label.
                    else {

                        userIdEditText.setHint(null);
                        userIdTextView.setVisibility(View.VISIBLE);
                    }
                }
            });

            userIdEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener() {
                public void onFocusOutTextChanged(EditText editText, CharSequence text, boolean hasChanged) {
                    // Broadcast event
                    Map<MetricsAttributeName, String> attributes = new HashMap<>();
                    attributes.put(MetricsAttributeName.SCREEN_ID, "Update Contact Info");
                    attributes.put(MetricsAttributeName.UI_ELEMENT_ID, "User ID");
                    attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
                    MetricsEventBroadcaster.broadcastEvent(
                            "focusout",
                            attributes,
                            getOfferingId(),
                            getUserIdPseudonym());
                }
            });

            userIdEditText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Validate as the user types so the field shows the appropriate state.
                    if (s != null && !s.toString().isEmpty()) {
                        // Showing the label once text appears mirrors the hint swap done on focus.
                        userIdEditText.setHint(null);
                        userIdTextView.setVisibility(View.VISIBLE);
                    }

                    // The raw text is passed here, but validateUserId trims it itself.
                    validateUserId(s.toString());
                    if (validUserId) {
                        setEditTextFieldErrorRowDisplayState(userIdEditText, EditTextFieldErrorDisplayState.PASSED);
                    }
                    else {
                        applyCheckmarkToTextField(userIdEditText, EditTextFieldErrorDisplayState.DEFAULT);
                    }
                }
            });
        }
    }

    /**
     * Caps the password at 32 characters; focus loss checks trimmed text while the watcher checks
     * raw text, so spaces alone pass while typing but fail on focus loss.
     */
    private void configurePasswordEditText() {
        CommonUtil.setMaxLength(passwordEditText, 32);

        InstrumentationCallbacks.setOnFocusChangeListenerCalled(passwordEditText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus out, check that a password was entered.
                if (!hasFocus) {
                    if (!passwordEditText.getText().toString().trim().isEmpty()) {
                        validPassword = true;
                    }
                    else {
                        validPassword = false;
                    }

                    enableContinueButtonIfNeeded();
                }
            }
        });

        passwordEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener() {
            public void onFocusOutTextChanged(EditText editText, CharSequence text, boolean hasChanged) {
                // Broadcast event
                Map<MetricsAttributeName, String> attributes = new HashMap<>();
                attributes.put(MetricsAttributeName.SCREEN_ID, "Update Contact Info");
                attributes.put(MetricsAttributeName.UI_ELEMENT_ID, "Password");
                attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
                MetricsEventBroadcaster.broadcastEvent(
                        "focusout",
                        attributes,
                        getOfferingId(),
                        getUserIdPseudonym());
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;

                // The Go action submits only when enableContinueButtonIfNeeded returns true;
                // returning false otherwise leaves the action to the platform's default handling.
                if (actionId == EditorInfo.IME_ACTION_GO && enableContinueButtonIfNeeded()) {
                    recordContactInfoStatus("continue", "Keyboard");
                    handled = true;
                }

                return handled;
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // isShown is false while the password layout is hidden, so edits before
                // displayPassword do not touch validPassword.
                if (passwordEditText.isShown()) {
                    if (!editable.toString().isEmpty()) {
                        validPassword = true;
                    }
                    else {
                        validPassword = false;
                    }

                    enableContinueButtonIfNeeded();
                }
            }
        });

    }

    private void configureContinueButton() {
        // The button starts disabled and becomes enabled only through
        // enableContinueButtonIfNeeded.
        setContinueButtonEnabled(false);

        InstrumentationCallbacks.setOnClickListenerCalled(continueButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus fires the focus-loss listener of the current field, so its
                // validation, error row and metrics run before submission.
                if (getActivity().getCurrentFocus()!= null) {
                    getActivity().getCurrentFocus().clearFocus();
                }

                // The phone view's answer replaces the flag from the arguments, and
                // recordContactInfoStatus uses it for the payload.
                phoneVerificationRequired = phoneInputView.shouldVerifyPhone();

                recordContactInfoStatus("continue", "Bottom Button");
            }
        });
    }

    private void configureSkip() {
        // Under forced verification the link reads as try-again-later and signs the user out
        // instead of submitting a skip.
        if(forcePhoneVerification) {
            skipTextView.setText(R.string.mfa_try_again_later);
        }

        InstrumentationCallbacks.setOnClickListenerCalled(skipTextView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(forcePhoneVerification) {
                    signUserOut();
                } else {
                    recordContactInfoStatus("skip", "Skip Button");
                }
            }
        });
    }

    /**
     * Pops the parent back stack before starting the asynchronous sign-out.
     */
    private void signUserOut() {
        Logger.getInstance().logInfo("Tried to skip while forcing verification!");

        FragmentExtensions.safePopParentBackStack(WelcomeBackFragment.this);

        authorizationClientActivityInteraction.getAuthorizationClient().signOutAsync(getActivity());
    }

    private void configureSuggestedEmailButton() {
        InstrumentationCallbacks.setOnClickListenerCalled(suggestedEmailButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // suggestedEmail is read at click time, so the latest suggestion wins; setting the
                // text runs the email TextWatcher, which revalidates the address.
                emailEditText.setText(suggestedEmail.trim());
            }
        });
    }

    /**
     * Shared submit path for continue and skip: reports a click, builds a WelcomeBackDataObject
     * from the flags and fields, then either bypasses the service for tests or hands the object to
     * a background task fragment.
     */
    private void recordContactInfoStatus(String action, String elementId) {
        // Broadcast event
        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        attributes.put(MetricsAttributeName.SCREEN_ID, "Update Contact Info");
        attributes.put(MetricsAttributeName.UI_ELEMENT_ID, elementId);
        attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
        MetricsEventBroadcaster.broadcastEvent(
                "click",
                attributes,
                getOfferingId(),
                getUserIdPseudonym());

        // Disabling continue first means a second tap cannot submit again while this submission is
        // underway.
        setContinueButtonEnabled(false);

        final WelcomeBackDataObject welcomeBackData = new WelcomeBackDataObject();
        welcomeBackData.setPasswordRequired(passwordRequired);
        welcomeBackData.setPhoneUpdateRequired(phoneUpdateRequired);
        // Forced verification counts as required verification in the payload, and the forced flag
        // is also sent on its own.
        welcomeBackData.setPhoneVerificationRequired(phoneVerificationRequired || forcePhoneVerification);
        welcomeBackData.setPhoneVerificationForced(forcePhoneVerification);
        welcomeBackData.setEmailUpdateRequired(emailUpdateRequired);
        welcomeBackData.setUsernameUpdateRequired(userIdUpdateRequired);
        welcomeBackData.setFullNameUpdateRequired(fullNameVerificationRequired);
        // getStringArrayList returns null for absent keys, so scopes and the country list may be
        // null in the payload.
        welcomeBackData.setScopes(receivedBundle.getStringArrayList(ARG_SCOPES));
        welcomeBackData.setDefaultPhoneList(receivedBundle.getStringArrayList(
                "ARG_PHONE_COUNTRIES_LIST_PROVIDED"));
        // The username is always sent trimmed, even when no user id update is required.
        welcomeBackData.setUsername(userIdEditText.getText().toString().trim());

        if (action.equals("continue")) {
            if (phoneUpdateRequired || phoneVerificationRequired) {
                String number = phoneInputView.getUnformattedNumberWithCountryCode();

                // When the submitted number differs from initialPhoneNumber, one change event is
                // sent and the new number stored, so a second submit with the same number sends
                // none; a null ARG_PHONE always counts as changed.
                if (!number.equals(initialPhoneNumber)) {
                    sendPhoneNumberChangedEvent();
                    initialPhoneNumber = number;
                }
            }

            // A NullPointerException while reading the fields is logged and returns before the
            // timer is cancelled or any task starts, leaving the continue button disabled.
            try {
                welcomeBackData.setAction("continue");

                if (emailUpdateRequired) {
                    welcomeBackData.setEmail(emailEditText.getText().toString().trim());
                }
                if (phoneUpdateRequired || phoneVerificationRequired) {
                    welcomeBackData.setFormattedNationalNumber(phoneInputView.getFormattedNationalNumber());
                    welcomeBackData.setPhoneNumber(phoneInputView.getUnformattedNumberWithCountryCode());
                    welcomeBackData.setPhoneCountry(phoneInputView.getSelectedCountry());
                }
                // When verification is required, the same verification flag and formatted number
                // are set again.
                if (phoneVerificationRequired) {
                    welcomeBackData.setPhoneVerificationRequired(phoneVerificationRequired);
                    welcomeBackData.setFormattedNationalNumber(phoneInputView.getFormattedNationalNumber());
                }

                if (fullNameVerificationRequired) {
                    String firstName = firstNameEditText.getText().toString();
                    String lastName = lastNameEditText.getText().toString();

                    welcomeBackData.setFirstName(firstName);
                    welcomeBackData.setLastName(lastName);
                }

                // The password is copied into the payload and then cleared from the field.
                if (passwordRequired) {
                    welcomeBackData.setPassword(passwordEditText.getText().toString());

                    // Clear the entered password from the field
                    passwordEditText.setText(null);
                }
            } catch (NullPointerException ex) {
                Logger.getInstance().logError("Failed to update account due to missing info");
                return;
            }
        } else {
            welcomeBackData.setAction("skip");
        }

        // Stops the password timer so it cannot reveal the field after submission.
        cancelTimerIfSet();

        // With the testing skip flag set, the service call is bypassed and post-sign-in tasks run
        // directly with a fixed first argument.
        if (authorizationClientActivityInteraction.getAuthorizationClient().getTestingConfiguration().getSkipRecordContactInfo()) {
            Logger.getInstance().logVerbose("Skipping recordContactInfo service call for tests");
            proceedToPostSignInTasks("IAMTEST", null);
        } else {
            // Otherwise the payload travels serialized in the arguments of a
            // WelcomeBackAsyncBackgroundTaskFragment whose target is this fragment;
            // ARG_NOT_FROM_APPKILL_RESTORE is set true on every launch from here.
            final Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_WELCOME_BACK_DATA_OBJECT", welcomeBackData);

            bundle.putBoolean("ARG_NOT_FROM_APPKILL_RESTORE", true);

            WelcomeBackAsyncBackgroundTaskFragment fragment = new WelcomeBackAsyncBackgroundTaskFragment();
            fragment.setTargetFragment(this, 0);
            fragment.setArguments(bundle);
            executeAsyncTaskFragment(fragment);
        }
    }

    /**
     * Reports the change under the Sign In screen id, unlike the other events in this class, which
     * use Update Contact Info.
     */
    private void sendPhoneNumberChangedEvent() {
        // Broadcast phone number changed event
        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        attributes.put(MetricsAttributeName.SCREEN_ID, "Sign In");
        attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
        MetricsEventBroadcaster.broadcastEvent(
                "phone_number_changed_at_welcome_back",
                attributes,
                getOfferingId(),
                getUserIdPseudonym());
    }

    /**
     * Back counts as a skip unless verification is forced; then it only logs and the screen stays.
     */
    @Override
    public void backButtonClicked(ImageButton backButton) {
        if(!forcePhoneVerification) {
            recordContactInfoStatus("skip", "Back Button");
        }
        else {
            Logger.getInstance().logInfo("User attempted to go back in WelcomeBack, but forcing verification so cannot allow");
        }
    }
}
