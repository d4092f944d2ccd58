/*
 * Drives a sign-in screen: it inflates the layout, styles it from color and integer resources, and
 * wires the user ID and password fields, links and buttons according to flags in the arguments
 * bundle. The flags userIdEntered and passwordEntered are kept in step by validateUserId and
 * validatePassword, and the sign-in button is enabled only while both are true. Submitting
 * validates the input, stores verification and help URL parameters on the authorization client,
 * and hands a copy of the arguments plus the normalized credentials to a background task fragment.
 * Lifecycle hooks gate asynchronous work through shouldExecuteAsyncTasks. A shake reveals a hidden
 * debug menu that shares log or metric history, and a child FIDO fragment reports its result
 * through an observed view model.
 */
package com.intuit.spc.authorization.ui.signin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.iip.fido.FidoAuthenticatorType;
import com.intuit.iip.fido.FidoResult;
import com.intuit.iip.fido.android.auth.FidoAuthFragment;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.ExtraDataExtensionsKt;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.analytics.MetricsScreenId;
import com.intuit.spc.authorization.biometric.BiometricType;
import com.intuit.spc.authorization.biometric.BiometricUtils;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataProperties;
import com.intuit.spc.authorization.handshake.internal.transactions.activateclient.ActivateClientAsyncTask;
import com.intuit.spc.authorization.handshake.internal.transactions.bestaccount.BestAccountCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.transactions.bestaccount.BestAccountResponse;
import com.intuit.spc.authorization.handshake.internal.validators.RegExTextInputValidator;
import com.intuit.spc.authorization.handshake.internal.validators.TextInputValidator;
import com.intuit.spc.authorization.migration.MigrationContext;
import com.intuit.spc.authorization.resource.GoogleSSOResource;
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.OneIntuitAnimationView;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem;
import com.intuit.spc.authorization.ui.common.ShakeDetector;
import com.intuit.spc.authorization.ui.welcomeback.WelcomeBackFragment;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.SignUpSignInInputServices;
import com.shobhitpuri.custombuttons.GoogleSignInButton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * A fragment for user to sign in using UserID and Password.
 * If the user forgot the user ID or password, account recovery can be started from here.
 * If the user does not have an account, sign up can be requested from here.
 *
 */
public class SignInFragment extends BaseAuthorizationClientActivityFragment implements AlertDialogFragment.OnClickListener, GoogleSSOResource.IGoogleSSOClient {
    /**
     * Extra key under which the sign-up click puts a copy of the arguments bundle on the
     * ACTION_ON_SIGN_UP_REQUESTED broadcast, so the receiver gets the same options this screen was
     * built with.
     */
    public static final String INTENT_SIGNIN_FRAGMENT_OPTIONS = "INTENT_SIGNIN_FRAGMENT_OPTIONS";

    /**
     * Title and subtitle overrides are read only by configureVariableTitles, so they apply only
     * when the one-account experience flag is false. A legacy logo resource hides the title even
     * when an override is set.
     */
    public static final String ARG_SIGNIN_TITLE_OVERRIDE = "ARG_SIGNIN_TITLE_OVERRIDE";
    public static final String ARG_SIGNIN_SUBTITLE_OVERRIDE = "ARG_SIGNIN_SUBTITLE_OVERRIDE";

    /**
     * Sign-in button label override; when present, the button's compound drawables are also
     * cleared so only the text shows.
     */
    public static final String ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE = "ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE";
    /**
     * Used only when the cancel button is shown at all; an empty or missing value keeps the label
     * from the layout.
     */
    public static final String ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE = "ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE";
    /**
     * Copied by setForcedVerificationParams into the welcome-back bundle before each password or
     * Google sign-in; a missing key reads as false.
     */
    public static final String ARG_SIGNIN_FORCE_PHONE_VERIFICATION = "ARG_SIGNIN_FORCE_PHONE_VERIFICATION";
    /**
     * Applied only when the value is neither null nor empty, otherwise the layout's link text
     * stays.
     */
    public static final String ARG_SIGNIN_FORGOT_LINK_TITLE_OVERRIDE = "ARG_SIGNIN_FORGOT_LINK_TITLE_OVERRIDE";

    /**
     * Missing key defaults to true; false hides the whole sign-up link layout.
     */
    public static final String ARG_DISPLAY_SIGNUP_OPTION = "ARG_DISPLAY_SIGNUP_OPTION";
    /**
     * Missing key defaults to false, so the cancel button stays hidden unless this is set and the
     * one-account experience is off.
     */
    public static final String ARG_DISPLAY_CANCEL_OPTION = "ARG_SIGNIN_DISPLAY_CANCEL_OPTION";

    /**
     * Key inside alert dialog argument bundles that records which alert was shown, so onClick can
     * tell the debug alert apart from other dialogs using this fragment as listener.
     */
    private static final String ALERT_DIALOG_TYPE = "ALERT_DIALOG_TYPE";

    public static final String ARG_ACCOUNT_IDENTIFIER_GROUP = "ARG_ACCOUNT_IDENTIFIER_GROUP";
    public static final String ARG_ACCOUNT_EXCLUSION_FILTER = "ARG_ACCOUNT_EXCLUSION_FILTER";
    
    public static final String ARG_IS_IDENTIFIER_FIRST = "ARG_IS_IDENTIFIER_FIRST";
    /**
     * Username that takes priority over the persisted one when prefilling the user ID field; it is
     * trimmed, and its presence also lets ARG_USERNAME_READ_ONLY take effect.
     */
    public static final String ARG_USER_NAME = "ARG_USER_NAME";
    /**
     * Locks the user ID field only when a username is available to show, either persisted on the
     * client or passed under ARG_USER_NAME.
     */
    public static final String ARG_USERNAME_READ_ONLY = "ARG_USERNAME_READ_ONLY";
    /**
     * True hides the no-account text and the sign-up text; the sign-up layout and its click
     * listener are left as they are unless ARG_DISPLAY_SIGNUP_OPTION is false.
     */
    public static final String ARG_HIDE_CREATE_ACCOUNT = "ARG_HIDE_CREATE_ACCOUNT";

    /**
     * A non-empty value makes the money transmitter license line visible with this URL as its link
     * target.
     */
    public static final String ARG_MTL_URL = "ARG_MTL_URL";
    /**
     * Forwarded to the defensive URL span helper for the license link; defaults to false.
     */
    public static final String ARG_MTL_EXT_BROWSER = "ARG_MTL_EXT_BROWSER";

    /**
     * Handed to the authorization client before password and Google sign-in; a null value is
     * passed through unchanged.
     */
    public static final String ARG_PHONEPROOFING_HELP_URL = "ARG_PHONEPROOFING_HELP_URL";

    /**
     * Parcelable migration context: its presence is reported in the page view metric, and its
     * account recovery URL, when valid, replaces the built recovery URL.
     */
    public static final String ARG_MIGRATION_CONTEXT = "ARG_MIGRATION_CONTEXT";
    /**
     * Authority passed to FileProvider when the debug menu shares log or metric files.
     */
    public static final String ARG_LOGGING_PROVIDER_AUTHORITY = "ARG_LOGGING_PROVIDER_AUTHORITY";

    /**
     * Serializable SignInFlowType read by getFlowType; a missing value falls back to NORMAL.
     */
    public static final String ARG_SIGN_IN_FLOW_TYPE = "ARG_SIGN_IN_FLOW_TYPE";

    /**
     * (w/o) One Intuit® account experience
     */
    private TextView cardTitleTextView;
    private TextView cardSubtitleTextView;

    private TextView userIdTextView;
    private TypeFacedEditText userIdEditText;
    private TextView passwordTextView;
    private TypeFacedEditText passwordEditText;

    private TextView forgetUserIdPasswordTextView;
    private GoogleSignInButton signInWithGoogleButton;

    private Button cancelButton;
    private Button signInButton;

    private TextView doNotHaveAccountTextView;
    private TextView signUpTextView;

    private TextView legalPrivacyTextView;
    private TextView legalPrivacyUpdatedOnTextView;

    private View fragmentView;
    private LinearLayout cancelButtonLayout;
    private TypeFacedTextView signInWithFidoTextView;
    /**
     * Set by configureSignInWithFidoTextView: BIOMETRIC when biometric locking is on, otherwise
     * SCREEN_LOCK when screen locking is on, otherwise null. handleSignInWithFido adds no FIDO
     * fragment while it is null.
     */
    private FidoAuthenticatorType authenticatorType;

    /**
     * Resolved once in onCreateView and reused by the focus listeners, which switch a field's
     * label to the link color on focus and back to the label color on blur.
     */
    private int linkTextColor;
    private int labelTextColor;
    private int helperTextSize;
    private LinearLayout bestAccountWarning;
    private TextView bestAccountText;
    private TextView debugButtonTextView;
    /**
     * Maintained only by validateUserId and validatePassword; the click handler and the Go key
     * both require both flags before calling signIn.
     */
    private boolean userIdEntered = false;
    private boolean passwordEntered = false;
    private OneIntuitAnimationView oneIntuitAnimationView;
    private SignUpSignInInputServices signInServices;
    private GoogleSSOResource mGoogleSSOResource;

    /**
     * Stricter password check used only by validateUserInput at submit time; the text-change
     * listeners only test whether the password has any non-blank content.
     */
    private TextInputValidator passwordValidator = new RegExTextInputValidator(1,256,"[\\S]+", 0);

    /**
     * Filled lazily from getArguments by hasRequiredBundle; most configure methods read it
     * directly, so they rely on onCreateView having passed that check before configureFragmentView
     * runs.
     */
    private Bundle mRequiredBundle;
    /**
     * True between onResume and onPause; checked before starting a best-account lookup and again
     * in its callback, so results arriving after a pause are dropped.
     */
    private boolean shouldExecuteAsyncTasks;

    private ShakeDetector mShakeDetector;
    /**
     * Cancelled with interruption by cancelAsyncRequests whenever it is non-null.
     */
    private ActivateClientAsyncTask mActivateClientAsyncTask;

    /**
     * Uses the configuration's bundle as the fragment arguments, which hasRequiredBundle later
     * adopts as mRequiredBundle.
     */
    public static SignInFragment newInstance(SignInConfiguration signInConfiguration) {
        SignInFragment fragment = new SignInFragment();
        fragment.setArguments(signInConfiguration.getBundle());

        return fragment;
    }

    /**
     * Shake trigger settings, passed to ShakeDetector.setEventTrigger in the order acceleration
     * threshold, duration, interval.
     */
    private static final int DEBUG_SHAKE_INTERVAL = 500;
    private static final int DEBUG_SHAKE_DURATION = 1500;
    private static final double DEBUG_SHAKE_ACCELERATION_THRESHOLD = 15.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The detector is started and stopped in onResume and onPause; a detected shake only makes
        // the hidden debug button visible, it does not open the menu.
        mShakeDetector = new ShakeDetector(getActivity());
        mShakeDetector.setEventTrigger(DEBUG_SHAKE_ACCELERATION_THRESHOLD, DEBUG_SHAKE_DURATION, DEBUG_SHAKE_INTERVAL);
        mShakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShakeEvent() {
                showDebugButton();
            }
        });

        // Created once per fragment with this fragment as its client; its Custom Tabs binding is
        // released in onDestroy.
        mGoogleSSOResource = new GoogleSSOResource(this);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Only FIDO child fragments are observed, and the observer is bound to this fragment's
        // lifecycle so it stops with the fragment.
        if(childFragment instanceof FidoAuthFragment){
            ((FidoAuthFragment) childFragment).getViewModel().getFidoCompleted().observe(this, fidoResult -> {
                // Success continues with the username and scopes the authorization client already
                // holds, because nothing was typed; failure reruns the FIDO link setup so its
                // label and visibility match the current lock settings.
                if(fidoResult instanceof FidoResult.Success){
                    String username = authorizationClientActivityInteraction.getAuthorizationClient().getUsername();
                    Collection<String> scopes = authorizationClientActivityInteraction.getAuthorizationClient().getScopes();
                    proceedToPostSignInTasks(username, scopes);
                } else if(fidoResult instanceof FidoResult.Failure){
                    configureSignInWithFidoTextView();
                }

                // The child fragment is removed after every result, including results that are
                // neither Success nor Failure; an exception from the commit is logged instead of
                // thrown.
                try{
                    getChildFragmentManager().beginTransaction().remove(childFragment).commit();
                } catch(Exception ex){
                    Logger.getInstance().log(ex);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops shake sensing and clears shouldExecuteAsyncTasks so pending best-account callbacks
        // are ignored while paused.
        mShakeDetector.onPause();
        cancelAsyncRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        mShakeDetector.onResume();
        // Also runs on the first resume, so no best-account lookup can start before the fragment
        // has been resumed once.
        enableAsyncRequests();
    }

    @Override
    public void onDestroy() {
        // Releases the Custom Tabs service binding that the Google sign-in resource may have set
        // up.
        mGoogleSSOResource.unbindCustomTabsService();
        super.onDestroy();
    }

    private void enableAsyncRequests() {
        Logger.getInstance().logDebug("SignInFragment enabling async activity");
        shouldExecuteAsyncTasks = true;
    }

    private void cancelAsyncRequests() {
        Logger.getInstance().logDebug("SignInFragment cancelling all async activity");
        // The flag is cleared before the requests are cancelled, so a callback racing with the
        // cancel already sees false and skips its UI work.
        shouldExecuteAsyncTasks = false;

        if (signInServices != null) {
            signInServices.cancelAllAsyncRequests();
        }

        if (mActivateClientAsyncTask != null) {
            mActivateClientAsyncTask.cancel(true);
        }
    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments there is nothing to configure; returning null leaves the fragment
        // without a view, and Android then skips onViewCreated.
        if (!hasRequiredBundle()) {
            Logger.getInstance().logError("Failed to get required bundle in SignInFragment$onCreateView()");
            return null;
        }

        // Inflated without attaching; the fragment manager attaches the returned view to the
        // container.
        fragmentView = inflater.inflate(R.layout.sign_in, container, false);

        oneIntuitAnimationView = fragmentView.findViewById(R.id.oneIntuitAnimationView);
        cardTitleTextView = (TextView) fragmentView.findViewById(R.id.cardTitle_TV);
        cardSubtitleTextView = (TextView) fragmentView.findViewById(R.id.cardSubtitle_TV);
        userIdTextView = (TextView) fragmentView.findViewById(R.id.userId_TV);
        userIdEditText = (TypeFacedEditText) fragmentView.findViewById(R.id.userID_ET);
        passwordTextView = (TextView) fragmentView.findViewById(R.id.signin_password_TV);
        passwordEditText = (TypeFacedEditText) fragmentView.findViewById(R.id.password_ET);
        forgetUserIdPasswordTextView = (TextView) fragmentView.findViewById(R.id.forgetUserIdPassword_TV);
        cancelButton = (Button) fragmentView.findViewById(R.id.cancel_Button);
        signInButton = (Button) fragmentView.findViewById(R.id.signIn_Button);
        doNotHaveAccountTextView = (TextView) fragmentView.findViewById(R.id.doNotHaveAccount_TV);
        signUpTextView = (TextView) fragmentView.findViewById(R.id.signUp_TV);
        legalPrivacyTextView = (TextView) fragmentView.findViewById(R.id.legal_privacy_tv);
        legalPrivacyUpdatedOnTextView = (TextView) fragmentView.findViewById(R.id.updatedOnTextView);
        cancelButtonLayout = (LinearLayout) fragmentView.findViewById(R.id.cancel_ButtonLayout);
        signInWithFidoTextView = (TypeFacedTextView) fragmentView.findViewById(R.id.signInWithFido_TV);
        bestAccountWarning = (LinearLayout) fragmentView.findViewById(R.id.bestAccount_Layout);
        // The best-account text sits inside the warning layout, so it is looked up there instead
        // of on the root view.
        bestAccountText = bestAccountWarning.findViewById(R.id.bestAccount_TV);
        signInWithGoogleButton = fragmentView.findViewById(R.id.google_sso_button);

        debugButtonTextView = fragmentView.findViewById(R.id.hiddenDebugButton_TV);


        // Apply style
        int backgroundColor = ContextCompat.getColor(getContext(), R.color.view_background_color);
        int titleColor = ContextCompat.getColor(getContext(), R.color.title_color);
        int subtitleColor = ContextCompat.getColor(getContext(), R.color.subtitle_color);
        int bodyTextColor = ContextCompat.getColor(getContext(), R.color.body_color);
        int inputColor = ContextCompat.getColor(getContext(), R.color.input_color);
        int primaryButtonTextColor = ContextCompat.getColor(getContext(), R.color.primary_button_text_color);
        int secondaryButtonTextColor = ContextCompat.getColor(getContext(), R.color.secondary_button_text_color);
        int helperTextColor = ContextCompat.getColor(getContext(), R.color.helper_color);
        linkTextColor = ContextCompat.getColor(getContext(), R.color.link_color);
        // The label color is read through the application context, while the other colors use the
        // fragment context.
        labelTextColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.label_color);

        // These integers are passed to TextView.setTextSize(float), which interprets them as
        // scaled pixels.
        int titleFontSize = getResources().getInteger(R.integer.title_text_size);
        int subtitleFontSize = getResources().getInteger(R.integer.subtitle_text_size);
        helperTextSize = getResources().getInteger(R.integer.helper_text_size);
        int inputFontSize = getResources().getInteger(R.integer.input_text_size);
        int linkFontSize = getResources().getInteger(R.integer.link_text_size);
        int linkFontSizeLarge = getResources().getInteger(R.integer.link_text_size_large);
        int buttonFontSize = getResources().getInteger(R.integer.button_text_size);

        fragmentView.setBackgroundColor(backgroundColor);
        cardTitleTextView.setTextColor(titleColor);
        cardSubtitleTextView.setTextColor(subtitleColor);
        userIdTextView.setTextColor(labelTextColor);
        userIdEditText.setHintTextColor(helperTextColor);
        userIdEditText.setTextColor(inputColor);
        passwordTextView.setTextColor(labelTextColor);
        passwordEditText.setHintTextColor(helperTextColor);
        passwordEditText.setTextColor(inputColor);
        cancelButton.setTextColor(secondaryButtonTextColor);
        signInButton.setTextColor(primaryButtonTextColor);
        doNotHaveAccountTextView.setTextColor(bodyTextColor);
        bestAccountText.setTextColor(ContextCompat.getColor(getContext(), R.color.card_container_color));

        cardTitleTextView.setTextSize(titleFontSize);
        cardSubtitleTextView.setTextSize(subtitleFontSize);
        userIdTextView.setTextSize(helperTextSize);
        userIdEditText.setTextSize(inputFontSize);
        passwordTextView.setTextSize(helperTextSize);
        passwordEditText.setTextSize(inputFontSize);
        forgetUserIdPasswordTextView.setTextSize(linkFontSize);
        cancelButton.setTextSize(buttonFontSize);
        signInButton.setTextSize(buttonFontSize);
        doNotHaveAccountTextView.setTextSize(linkFontSize);
        signUpTextView.setTextSize(linkFontSize);
        bestAccountText.setTextSize(inputFontSize);
        signInWithFidoTextView.setTextSize(linkFontSizeLarge);

        // getColorForState returns the supplied default of -1 when no entry matches the pressed
        // state; the check below relies on that.
        ColorStateList forgotLinkStateList = ContextCompat.getColorStateList(getContext(), R.color.link_text_style);
        int signInLinkColor = forgotLinkStateList.getColorForState(new int[]{android.R.attr.state_pressed}, -1);

        // Fall back to the plain link color when the link style defines no pressed-state color
        if (signInLinkColor == -1) {
            forgetUserIdPasswordTextView.setTextColor(linkTextColor);
            signUpTextView.setTextColor(linkTextColor);
        }

        // Configure Fragment View
        configureFragmentView();

        // get the sign in services off of authorizationClient
        AuthorizationClient authorizationClient = authorizationClientActivityInteraction.getAuthorizationClient();
        // Assigned after configureFragmentView, so nothing that runs during configuration may use
        // signInServices; the best-account lookup and submit validation read it later from
        // listeners.
        signInServices = authorizationClient.signUpInputValidators(SignUpSignInInputServices.FlowType.DEFAULT);

        // Page view metric: MIGRATION is true when a migration context is present,
        // IDENTIFIER_FIRST is reported as false from this screen, and KNOWN_DEVICE follows
        // isKnownDevice. The extra data map is filled from the authorization client by the
        // extension function.
        broadcastMetricsEvent("pageView", null, "page", authorizationClientActivityInteraction.getAuthorizationClient().getAuthorizationState(), new HashMap<MetricsAttributeName, String>() {{
            put(MetricsAttributeName.MIGRATION, Boolean.toString(getArguments().getParcelable(ARG_MIGRATION_CONTEXT) != null));
            put(MetricsAttributeName.IDENTIFIER_FIRST, "false");
            put(MetricsAttributeName.KNOWN_DEVICE, Boolean.toString(isKnownDevice()));
        }}, new HashMap<String, String>() {{
            ExtraDataExtensionsKt.putExtraData(authorizationClient, this);
        }});

        return fragmentView;
    }

    /**
     * A device counts as known when the authorization client holds a persisted username,
     * regardless of lock settings.
     */
    private boolean isKnownDevice() {
        return getAuthorizationClient().getUsername() != null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // FIDO link setup runs once the view exists; it also reruns after a failed FIDO attempt
        // and when a tap finds both locks disabled.
        configureSignInWithFidoTextView();
    }

    /**
     * Each step reads flags from mRequiredBundle, and order matters where later steps hide what
     * earlier ones set up: the sign-up display option and the REAUTHENTICATE flow type can hide
     * the sign-up layout after configureSignUpLayout wired it, and REAUTHENTICATE hides the titles
     * set by configureTitles.
     */
    private void configureFragmentView() {
        // Logo
        configureLogo();
        configureTitles();

        // User ID
        configureUserIdEditText();

        // Password
        configurePasswordEditText();

        // Forgot UserId/Password
        configureForgotUserIdPasswordLayout();

        // Sign in
        configureSignInButton();

        // Cancel
        configureCancelButton();

        // SignUp
        configureSignUpLayout();

        // Legal and Privacy
        configureLegalPrivacy();

        // SignUp Display Option
        configureSignUpDisplayOption();

        // MoneyTransmitterLicense
        configureMoneyTransmitterLicense();

        // Sign In Flow Type
        configureSignInFlowType();

        // Google SSO
        configureSignInWithGoogleButton();

        configureDebugButton();
    }

    private void configureSignInWithGoogleButton() {
        // Google sign-in is opt-in: a missing ARG_USE_GOOGLE_SSO reads as false, leaving the
        // button without a listener and the google_sso_layout untouched.
        if (!mRequiredBundle.getBoolean("ARG_USE_GOOGLE_SSO")) {
            return;
        }

        // Prepares the custom tab before the user taps, so the flow can open faster.
        mGoogleSSOResource.warmUpChromeTab();

        signInWithGoogleButton.setText(R.string.sign_in_with_google);
        InstrumentationCallbacks.setOnClickListenerCalled(signInWithGoogleButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcastMetricsEvent("click", "Sign in with Google", "dom", null);
                // Stores the same verification and help URL parameters that a password sign-in
                // stores, so later screens behave alike for both paths.
                setForcedVerificationParams();
                setPhoneProofingHelpUrlParams();
                mGoogleSSOResource.signInWithGoogle(isResumed());
            }
        });

        LinearLayout linkLayout = fragmentView.findViewById(R.id.google_sso_layout);
        linkLayout.setVisibility(View.VISIBLE);
    }

    private void configureDebugButton() {
        InstrumentationCallbacks.setOnClickListenerCalled(debugButtonTextView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDebugAlert();
            }
        });

        // A testing flag can keep the debug button visible from the start; presentDebugAlert then
        // leaves it visible after each use.
        if (getAuthorizationClient().getTestingConfiguration().getForceDisplaySecretDebugButton()) {
            showDebugButton();
        }
    }

    private void configureLogo() {
        // The one-account experience defaults to true when its flag is missing, so the animated
        // logo shows unless the caller turns it off.
        oneIntuitAnimationView.setVisibility(useOneIntuitAccountExperience() ? View.VISIBLE : View.GONE);

        if (!useOneIntuitAccountExperience()) {
            // Legacy logo
            if (hasRequiredBundle() && mRequiredBundle.containsKey("ARG_LEGACY_LOGO_RESOURCE")) {
                final View wrapperView = fragmentView.findViewById(R.id.wrapper);
                final ImageView legacyLogoImageView = fragmentView.findViewById(R.id.legacyAppLogo);
                final int logoImageResId = mRequiredBundle.getInt("ARG_LEGACY_LOGO_RESOURCE");
                configureLegacyLogo(logoImageResId, wrapperView, legacyLogoImageView);
                // Default logo
            } else {
                final ImageView legacyIntuitLogoImageView = fragmentView.findViewById(R.id.legacyIntuitLogo);
                legacyIntuitLogoImageView.setVisibility(View.VISIBLE);
            }
        }

        // In the one-account experience the animated logo takes the place of the card title.
        cardTitleTextView.setVisibility(useOneIntuitAccountExperience() ? View.GONE : View.VISIBLE);

        if (useOneIntuitAccountExperience()) {// Apply One Intuit® account experience

            FragmentActivity parentActivity = getActivity();
            if (parentActivity != null) {
                // Removes FLAG_NOT_TOUCHABLE from the host window so the screen accepts touch
                // input again.
                parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            // The cast assumes the host is an AuthorizationClientActivity; when it exposes a back
            // button view, that view is made fully opaque.
            AuthorizationClientActivity activity = (AuthorizationClientActivity) getActivity();
            if (activity != null) {
                View activityBackView = activity.getBackButtonView();
                if (activityBackView != null) {
                    activityBackView.setAlpha(1.0f);
                }
            }

            // Logo items travel as enum ordinals; when the caller gives none, a default set of
            // three items is used.
            int[] defaultItems = mRequiredBundle.getIntArray("ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS");
            if (defaultItems == null) {
                defaultItems = new int[]{
                        OneIntuitAccountLogoItem.LOGO_ITEM_TURBOTAX.ordinal(),
                        OneIntuitAccountLogoItem.LOGO_ITEM_QUICKBOOKS.ordinal(),
                        OneIntuitAccountLogoItem.LOGO_ITEM_MINT.ordinal()
                };
            }
            oneIntuitAnimationView.configure(defaultItems, getApplicationDisplayName(), true);
        } else {
            oneIntuitAnimationView.setVisibility(View.GONE);
        }
    }

    private void configureTitles() {
        if (useOneIntuitAccountExperience()) {
            configureOneIntuitAccountSubtitle();
        } else {
            configureVariableTitles();
        }
    }

    /**
     * The subtitle combines a generic string with a learn-more link from the client configuration;
     * the link color is applied after addLearnMoreLink has set the text.
     */
    private void configureOneIntuitAccountSubtitle() {
        String subtitleString = getResources().getString(R.string.sign_in_subtitle_generic);
        String subtitleLink = getAuthorizationClient().getConfigurationUtil().getSignInLearnMoreLink();

        addLearnMoreLink(subtitleString, subtitleLink, cardSubtitleTextView);
        cardSubtitleTextView.setLinkTextColor(linkTextColor);
    }

    private void configureVariableTitles() {
        // Generic titles
        String titleText = mRequiredBundle.getString(ARG_SIGNIN_TITLE_OVERRIDE);
        String subtitleText = mRequiredBundle.getString(ARG_SIGNIN_SUBTITLE_OVERRIDE);

        // If legacy logo is specified, don't show header at all.
        if (mRequiredBundle.containsKey("ARG_LEGACY_LOGO_RESOURCE")) {
            cardTitleTextView.setVisibility(View.GONE);
            // Override text, if set.
        } else if (titleText != null) {
            cardTitleTextView.setText(titleText);
            Logger.getInstance().logInfo("Overrode title: " + titleText);
            // Attempt to use default title.
        } else {
            cardTitleTextView.setText(R.string.sign_in_signIn_header);
        }

        // If subtitle is set, show it!
        if (subtitleText != null) {
            cardSubtitleTextView.setVisibility(View.VISIBLE);
            cardSubtitleTextView.setText(subtitleText);
            Logger.getInstance().logInfo("Overrode subtitle: " + subtitleText);

            // Otherwise just hide that bad boy.
        } else {
            cardSubtitleTextView.setVisibility(View.GONE);
            Logger.getInstance().logInfo("No subtitle = hiding");
        }
    }

    private void configureUserIdEditText() {
        // Read once and captured by the text watcher below, so the FIDO link compares against the
        // username that was persisted when the view was built.
        final String persistedUsername = authorizationClientActivityInteraction.getAuthorizationClient().getUsername();

        // A non-null external identity provider stops the persisted username from prefilling the
        // field; ARG_USER_NAME still prefills in that case.
        SecureDataProperties.ExternalIdentityProvider externalIdentityProvider = getExternalIdentityProvider();

        // If the sign in fragment is reused after user signed out, display the last persisted username
        if (mRequiredBundle.containsKey(ARG_USER_NAME)) {
            // A prefilled value also makes the floating label visible, since the hint will not
            // show over existing text.
            userIdEditText.setText(mRequiredBundle.getString(ARG_USER_NAME).trim());
            userIdTextView.setVisibility(View.VISIBLE);
        } else if (persistedUsername != null && externalIdentityProvider == null) {
            userIdEditText.setText(persistedUsername.trim());
            userIdTextView.setVisibility(View.VISIBLE);
        }

        // Validated at once so a prefilled username sets userIdEntered; configureSignInButton
        // still disables the button afterwards until a password is entered.
        validateUserId(userIdEditText.getText().toString());

        // A read-only field gets no key listener and is disabled, and none of the listeners below
        // are attached, so the FIDO toggle, best-account lookup and Next-key handling are all
        // skipped for it.
        if (isUserIdReadOnly(persistedUsername)) {
            userIdEditText.setKeyListener(null);
            userIdEditText.setEnabled(false);
        } else {
            /*
             * Add the listener for the focus change events for the useridEditText
             */
            InstrumentationCallbacks.setOnFocusChangeListenerCalled(userIdEditText, new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus gives the label the link color and clears the hint the label now
                    // replaces, and hides any best-account warning; losing focus validates the
                    // trimmed ID and starts a best-account lookup for it.
                    if (hasFocus) {
                        userIdTextView.setTextColor(linkTextColor);
                        userIdEditText.setHint(null);
                        userIdTextView.setVisibility(View.VISIBLE);
                        hideBestAccount();
                    } else {
                        userIdTextView.setTextColor(labelTextColor);
                        final String enteredUserId = userIdEditText.getText().toString().trim();
                        validateUserId(enteredUserId);
                        checkBestAccountInfo(enteredUserId);
                    }
                }
            });

            // Sends a focus-out metric that carries whether TypeFacedEditText reports the text as
            // auto-filled.
            userIdEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener() {
                @Override
                public void onFocusOutTextChanged(EditText v, CharSequence text, boolean auto_filled) {
                    broadcastMetricsEvent("focusout", "User ID", "dom", null, new HashMap<MetricsAttributeName, String>() {{
                        put(MetricsAttributeName.AUTO_FILLED, Boolean.toString(auto_filled));
                    }}, null);
                }
            });

            /*
             * Validate the user ID and toggle the FIDO link as the text changes.
             */
            userIdEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable enteredUserId) {
                    // show the FIDO link only while the persisted user ID is entered
                    if (CommonUtil.equalsIgnoreCase(persistedUsername, enteredUserId.toString()) && isFidoEnabled()) {
                        signInWithFidoTextView.setVisibility(View.VISIBLE);
                    } else {
                        signInWithFidoTextView.setVisibility(View.GONE);
                    }
                    // Validation runs on every edit, so clearing the field disables the sign-in
                    // button immediately; the FIDO comparison above uses the raw, untrimmed text.
                    validateUserId(enteredUserId.toString());
                }
            });

            /*
             * Add the Action Listener to the userIdEditText. When the keyboard is showing
             * and the Next key is pressed, it will move the focus to the passwordEditText
             */
            userIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    // Next validates the trimmed ID and moves focus to the password field; any
                    // other action returns false so the system handles it.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        final String enteredUserId = userIdEditText.getText().toString().trim();
                        validateUserId(enteredUserId);
                        passwordEditText.requestFocus();
                        handled = true;
                    }

                    return handled;
                }
            });
        }
    }

    /**
     * Any exception while reading secure data is logged and treated as no provider, so prefilling
     * falls back to the persisted username.
     */
    private SecureDataProperties.ExternalIdentityProvider getExternalIdentityProvider() {
        SecureDataProperties.ExternalIdentityProvider ssoProvider = null;
        try {
            ssoProvider = getAuthorizationClient().getSecureData().getExternalIdentityProvider();
        } catch (Exception ex) {
            Logger.getInstance().log(ex);
        }
        return ssoProvider;
    }

    private boolean isUserIdReadOnly(String persistedUsername) {
        // Example: read-only flag true but no persisted username and no ARG_USER_NAME gives an
        // editable field, because there would be nothing to show in it.
        return mRequiredBundle.getBoolean(ARG_USERNAME_READ_ONLY) && (persistedUsername != null || mRequiredBundle.containsKey(ARG_USER_NAME));
    }

    private void checkBestAccountInfo(String enteredUserId) {
        // Skipped for null input and while async work is disabled between onPause and onResume.
        if (enteredUserId == null) {
            Logger.getInstance().logWarn("skipping best account check due to missing userId");
            return;
        }

        if (!shouldExecuteAsyncTasks) {
            Logger.getInstance().logInfo("skipping best account check due to async activity being cancelled");
            return;
        }

        // The callback checks shouldExecuteAsyncTasks again because the fragment may have paused
        // while the request was in flight; errors and null results leave the warning as it was.
        signInServices.checkBestAccountAsync(enteredUserId, new BestAccountCompletionHandler() {
            @Override
            public void bestAccountCheckCompleted(BestAccountResponse result, Exception ex) {
                if (shouldExecuteAsyncTasks && result != null && ex == null) {
                    // Only a BEST_ACCOUNT_FOUND status that also carries a suggested email shows
                    // the warning; any other successful response hides it.
                    if (result.getStatusCode() == BestAccountResponse.BestAccountStatusCode.BEST_ACCOUNT_FOUND && result.hasSuggestedEmail()) {
                        showBestAccount(result.getSuggestedEmail());
                    } else {
                        hideBestAccount();
                    }
                }
            }
        });
    }

    private void showBestAccount(String suggestedEmail) {
        if (userIdEditText == null) {
            return;
        }

        // The anchor targets account recovery for the suggested email with user ID retrieval
        // requested, and is placed on its own line before being formatted into the message string.
        String link = "<br><a href=\"" + getAccountRecoveryUrl(suggestedEmail, true) + "\">" + getResources().getString(R.string.sign_in_best_account_link_text) + "</a>";
        String bestAccountMessage = String.format(getResources().getString(R.string.sign_in_best_account_message), link);

        bestAccountText.setText(HtmlCompat.fromHtml(bestAccountMessage, 0));
        // LinkMovementMethod makes the anchor in the rendered HTML tappable.
        bestAccountText.setMovementMethod(LinkMovementMethod.getInstance());

        // Switches the field to its warning look by changing the end icon, bottom padding and
        // background; hideBestAccount restores all three.
        userIdEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning_with_arrow, 0);
        userIdEditText.setPadding(userIdEditText.getPaddingLeft(), userIdEditText.getPaddingTop(), userIdEditText.getPaddingRight(), -30);
        userIdEditText.setBackgroundResource(0);

        bestAccountWarning.setVisibility(View.VISIBLE);
    }

    private String getAccountRecoveryUrl(String username, boolean toRetrieveUserId) {
        // A valid migration recovery URL is returned unchanged, ignoring the username and the
        // retrieval flag. Otherwise the URL comes from the four-argument overload, and user ID
        // retrieval appends &skip_arstart=true to it.
        MigrationContext migrationContext = getArguments().getParcelable(ARG_MIGRATION_CONTEXT);

        String retrievedAccountRecoveryUrl = getValidMigrationAccountRecoveryUrl(migrationContext);

        if (retrievedAccountRecoveryUrl != null) {
            return retrievedAccountRecoveryUrl;
        }

        String accountRecoveryUrl = getAccountRecoveryUrl(username, migrationContext, false, false);
        if (toRetrieveUserId) {
            accountRecoveryUrl += "&skip_arstart=true";
        }
        return accountRecoveryUrl;
    }

    private String getValidMigrationAccountRecoveryUrl(MigrationContext migrationContext) {
        if (migrationContext != null && migrationContext.getAccountRecoveryUrl() != null) {
            // An invalid migration URL is logged and treated as absent, so the caller builds its
            // own URL instead.
            if (URLUtil.isValidUrl(migrationContext.getAccountRecoveryUrl())) {
                return migrationContext.getAccountRecoveryUrl();
            } else {
                Logger.getInstance().logError("The provided URL \"" + migrationContext.getAccountRecoveryUrl() + "\" is not valid!");
            }
        }
        return null;
    }

    private void hideBestAccount() {
        if (userIdEditText == null) {
            return;
        }

        // Restores the lock icon, sets the bottom padding equal to the left padding, and puts the
        // edit text background back.
        userIdEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sign_in_lock_icon, 0);
        userIdEditText.setPadding(userIdEditText.getPaddingLeft(), userIdEditText.getPaddingTop(), userIdEditText.getPaddingRight(), userIdEditText.getPaddingLeft());
        userIdEditText.setBackgroundResource(R.drawable.edit_text_style);
        bestAccountWarning.setVisibility(View.GONE);
    }

    private void configurePasswordEditText() {
        /*
         * Add the listener for the focus change events for the passwordEditText
         */
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(passwordEditText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus pattern as the user ID field, but losing focus only validates; there
                // is no best-account lookup for passwords.
                if (hasFocus) {
                    passwordTextView.setTextColor(linkTextColor);
                    passwordEditText.setHint(null);
                    passwordTextView.setVisibility(View.VISIBLE);
                } else {
                    passwordTextView.setTextColor(labelTextColor);
                    final String enteredPassword = passwordEditText.getText().toString().trim();
                    validatePassword(enteredPassword);
                }
            }
        });

        passwordEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener() {
            @Override
            public void onFocusOutTextChanged(EditText v, CharSequence text, boolean auto_filled) {
                // Focus-out metric for the password field, carrying only the auto-filled flag and
                // never the text.
                broadcastMetricsEvent("focusout", "Password", "dom", null, new HashMap<MetricsAttributeName, String>() {{
                    put(MetricsAttributeName.AUTO_FILLED, Boolean.toString(auto_filled));
                }}, null);
            }
        });

        /*
         * Validate the password as the text changes.
         */
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable enteredPassword) {
                // Each edit re-evaluates passwordEntered; whitespace-only input counts as empty
                // and disables the button.
                validatePassword(enteredPassword.toString());
            }
        });

        /*
         * Sign in when the on-screen keyboard's Go key is pressed
         * and both user ID and password are entered
         */
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Go starts sign-in only when both flags are set; otherwise it returns false and
                // the key is left to the system.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (userIdEntered && passwordEntered) {
                        final String enteredPassword = passwordEditText.getText().toString();
                        // Revalidates the untrimmed text before submitting; signIn then applies
                        // the stricter password validator.
                        validatePassword(enteredPassword);
                        broadcastMetricsEvent("click", "Keyboard", "dom", null);

                        signIn();
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    private void configureForgotUserIdPasswordLayout() {
        String forgotLinkTitle = mRequiredBundle.getString(ARG_SIGNIN_FORGOT_LINK_TITLE_OVERRIDE);
        if (CommonUtil.notNullOrEmpty(forgotLinkTitle)) {
            forgetUserIdPasswordTextView.setText(forgotLinkTitle);
        }

        LinearLayout linkLayout = (LinearLayout) fragmentView.findViewById(R.id.forgotUserIdPassword_Layout);
        InstrumentationCallbacks.setOnClickListenerCalled(linkLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                broadcastMetricsEvent("click", "Forgot User ID/Password", "dom", null);

                // The typed, untrimmed user ID goes to recovery, with the retrieval flag false so
                // no skip parameter is appended.
                String username = userIdEditText != null ? userIdEditText.getText().toString() : null;
                startAccountRecovery(getAccountRecoveryUrl(username, false));
            }
        });
    }

    private void configureSignInButton() {
        setSignInButtonStyle();

        // Starts disabled even when a prefilled user ID is valid; validatePassword enables it once
        // the password has content.
        disableSignInButton();
        String textOverride = getArguments().getString(ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE);
        if (textOverride != null) {
            signInButton.setText(textOverride);
            signInButton.setCompoundDrawables(null, null, null, null);
        }

        InstrumentationCallbacks.setOnClickListenerCalled(signInButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus first fires the fields' focus-loss listeners, which revalidate
                // and may start a best-account lookup, before signIn runs.
                if (userIdEntered && passwordEntered) {
                    if (getActivity().getCurrentFocus() != null) {
                        getActivity().getCurrentFocus().clearFocus();
                    }
                    broadcastMetricsEvent("click", "Bottom Button", "dom", null);

                    signIn();
                }
            }
        });
    }

    private void setSignInButtonStyle() {
        if (useOneIntuitAccountExperience()) {
            signInButton.setBackgroundResource(R.drawable.primary_button);
        } else {
            signInButton.setBackgroundResource(R.drawable.important_button);
        }
    }

    /**
     * Defaults to true when the flag is missing, and to false while no bundle has been loaded yet.
     */
    private boolean useOneIntuitAccountExperience() {
        boolean useOneIntuitAccountExperience = false;
        if (mRequiredBundle != null) {
            useOneIntuitAccountExperience = mRequiredBundle.getBoolean("ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE", true);
        }

        return useOneIntuitAccountExperience;
    }

    @Override
    protected String getApplicationDisplayName() {
        // With no arguments, the name comes from getAppNameFromInfo; otherwise from the bundle, or
        // the default product name string when the key is missing.
        return hasRequiredBundle() ? mRequiredBundle.getString("ARG_ONE_INTUIT_ACCOUNT_APP_NAME", getString(R.string.default_product_name)) : getAppNameFromInfo();
    }

    private boolean shouldShowCancelButton() {
        return mRequiredBundle != null ? mRequiredBundle.getBoolean(ARG_DISPLAY_CANCEL_OPTION, false) : false;
    }

    private void configureCancelButton() {
        // The cancel button is never shown in the one-account experience, even when
        // ARG_DISPLAY_CANCEL_OPTION is true.
        if (useOneIntuitAccountExperience() || !shouldShowCancelButton()) {
            hideCancelButton();
            return;
        }

        String textOverride = getArguments().getString(ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE);
        if (CommonUtil.notNullOrEmpty(textOverride)) {
            cancelButton.setText(textOverride);
        }


        InstrumentationCallbacks.setOnClickListenerCalled(cancelButton, new View.OnClickListener() {
            public void onClick(View v) {
                // Switches to the shadowless background and runs the back flow with cancelled
                // true, which broadcasts ACTION_ON_SIGN_IN_CANCEL rather than the back-button
                // action.
                cancelButton.setBackgroundResource(R.drawable.secondary_button_without_shadow);
                performBackAction(true);
            }
        });

    }

    private void hideCancelButton() {
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) cancelButtonLayout.getLayoutParams();
        cancelButtonLayout.setLayoutParams(mParams);
        cancelButtonLayout.setVisibility(View.GONE);
    }

    private void configureSignInWithFidoTextView() {
        try {
            // Biometric locking takes priority over screen lock. The link is shown here without
            // checking the typed user ID; the user ID text watcher hides it again when the text no
            // longer matches the persisted username. The click listener is attached even when the
            // link is hidden.
            if (getAuthorizationClient().isBiometricLockingEnabled()) {

                authenticatorType = FidoAuthenticatorType.BIOMETRIC;
                BiometricType biometricType = BiometricUtils.getDefaultBiometricType(requireContext());
                switch (biometricType) {
                    case FINGERPRINT:
                        signInWithFidoTextView.setText(getString(R.string.sign_in_with_fingerprint));
                        break;
                    case FACE:
                        signInWithFidoTextView.setText(getString(R.string.sign_in_with_face));
                        break;
                    case UNKNOWN:
                        signInWithFidoTextView.setText(getString(R.string.sign_in_with_biometric));
                        break;
                }
                signInWithFidoTextView.setVisibility(View.VISIBLE);
            } else if (getAuthorizationClient().isScreenLockingEnabled()) {
                authenticatorType = FidoAuthenticatorType.SCREEN_LOCK;
                signInWithFidoTextView.setText(getString(R.string.sign_in_with_screen_lock));
                signInWithFidoTextView.setVisibility(View.VISIBLE);
            } else {
                authenticatorType = null;
                signInWithFidoTextView.setVisibility(View.GONE);
            }

            InstrumentationCallbacks.setOnClickListenerCalled(signInWithFidoTextView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSignInWithFido();
                }
            });
        } catch (Throwable t) {
            signInWithFidoTextView.setVisibility(View.GONE);
            Logger.getInstance().logError("Error initializing sign in with fido link");
            Logger.getInstance().log(t);
        }
    }

    private void handleSignInWithFido() {
        // Locks are checked again at tap time; if both were turned off since setup, the link is
        // reconfigured, which hides it, instead of starting FIDO.
        if (getAuthorizationClient().isBiometricLockingEnabled() || getAuthorizationClient().isScreenLockingEnabled()) {
            broadcastSignInWithFidoButtonTapped();
            if (authenticatorType != null) {
                // Added with no container and no tag; onAttachFragment observes its result and
                // removes it afterwards.
                getChildFragmentManager().beginTransaction()
                        .add(FidoAuthFragment.newInstance(authenticatorType, MetricsScreenId.SIGN_IN), null).commit();
            }
        } else {
            configureSignInWithFidoTextView();
        }
    }

    /**
     * Builds its attributes directly instead of through broadcastMetricsEvent, adding FIDO true
     * and a UI element id chosen by which lock is enabled; no extra data map is sent.
     */
    private void broadcastSignInWithFidoButtonTapped() {
        Map<MetricsAttributeName, String> userInfo = new HashMap<>();
        userInfo.put(MetricsAttributeName.SCREEN_ID, "Sign In");
        userInfo.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
        userInfo.put(MetricsAttributeName.FIDO, "true");
        if (getAuthorizationClient().isBiometricLockingEnabled()) {
            userInfo.put(MetricsAttributeName.UI_ELEMENT_ID, "Sign In with Fingerprint button");
        } else {
            userInfo.put(MetricsAttributeName.UI_ELEMENT_ID, "Sign In with Screen Lock button");
        }
        MetricsEventBroadcaster.broadcastEvent("click", userInfo, getOfferingId(), getUserIdPseudonym());
    }

    private boolean isFidoEnabled() {
        return getAuthorizationClient().isBiometricLockingEnabled() || getAuthorizationClient().isScreenLockingEnabled();
    }

    private void configureSignUpLayout() {
        if (mRequiredBundle.getBoolean(ARG_HIDE_CREATE_ACCOUNT)) {
            doNotHaveAccountTextView.setVisibility(View.GONE);
            signUpTextView.setVisibility(View.GONE);
        }

        LinearLayout linkLayout = (LinearLayout) fragmentView.findViewById(R.id.signUp_Layout);
        InstrumentationCallbacks.setOnClickListenerCalled(linkLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels pending sign-in work, asks the activity to finish this fragment, then
                // broadcasts the sign-up request carrying a copy of the arguments.
                cancelAllAsyncTasks();
                broadcastMetricsEvent("click", "Create Account", "dom", null);

                authorizationClientActivityInteraction.activityShouldFinish(SignInFragment.this);
                Intent signUpRequestedIntent = new Intent("ACTION_ON_SIGN_UP_REQUESTED");
                signUpRequestedIntent.putExtra(INTENT_SIGNIN_FRAGMENT_OPTIONS, new Bundle(mRequiredBundle));
                authorizationClientActivityInteraction.sendLocalBroadcast(signUpRequestedIntent);
            }
        });
    }

    private void configureSignInFlowType() {
        // Flow types other than REAUTHENTICATE and NORMAL leave the view as configured.
        switch (getFlowType()) {
            case REAUTHENTICATE:
                // Reauthentication hides the titles, the forgot, sign-up, legal and license links,
                // and the animated logos, leaving the credential fields and buttons.
                hideTitles();
                hideLicenseLinks();
                hideOneIntuitLogos();
                break;
            case NORMAL:
                // NORMAL adjusts the wrapper's margins through updateMarginForBackButton to leave
                // room for the back button.
                updateMarginForBackButton((ViewGroup) fragmentView.findViewById(R.id.wrapper));
                break;

        }
    }

    private SignInConfiguration.SignInFlowType getFlowType() {
        SignInConfiguration.SignInFlowType signInFlowType = (SignInConfiguration.SignInFlowType) getArguments().getSerializable(ARG_SIGN_IN_FLOW_TYPE);
        return signInFlowType == null ? SignInConfiguration.SignInFlowType.NORMAL : signInFlowType;
    }

    private void hideOneIntuitLogos() {
        oneIntuitAnimationView.setVisibility(View.GONE);
    }

    private void hideLicenseLinks() {
        View linkLayout = fragmentView.findViewById(R.id.forgotUserIdPassword_Layout);
        linkLayout.setVisibility(View.GONE);
        linkLayout = fragmentView.findViewById(R.id.signUp_Layout);
        linkLayout.setVisibility(View.GONE);
        legalPrivacyTextView.setVisibility(View.GONE);
        View moneyTransmitterLinkView = fragmentView.findViewById(R.id.MTL_link_TV);
        // Only the license link is null-checked here; the other views are dereferenced directly.
        if (moneyTransmitterLinkView != null) {
            moneyTransmitterLinkView.setVisibility(View.GONE);
        }
    }

    private void hideTitles() {
        cardTitleTextView.setVisibility(View.GONE);
        cardSubtitleTextView.setVisibility(View.GONE);
    }

    private void configureSignUpDisplayOption() {
        // A missing key defaults to true, so the sign-up layout stays visible unless the caller
        // sets false.
        boolean displaySignUpOption = mRequiredBundle.getBoolean(ARG_DISPLAY_SIGNUP_OPTION, true);

        if (!displaySignUpOption) {
            View linkLayout;
            linkLayout = fragmentView.findViewById(R.id.signUp_Layout);
            linkLayout.setVisibility(View.GONE);
        }
    }

    private void configureLegalPrivacy() {
        String legalPrivacyLabelText;

        // The legal label text depends on the experience; configureLegalLinks fills both the label
        // and the updated-on view.
        if (useOneIntuitAccountExperience()) {
            legalPrivacyLabelText = getString(R.string.sign_in_license_privacy_one_intuit_account);
        } else {
            legalPrivacyLabelText = getString(R.string.sign_in_license_privacy);
        }

        configureLegalLinks(legalPrivacyTextView, legalPrivacyUpdatedOnTextView, legalPrivacyLabelText);
    }

    private void configureMoneyTransmitterLicense() {
        String mtlURLString = mRequiredBundle.getString(ARG_MTL_URL);

        // A missing or empty URL leaves the license view as the layout defines it.
        if (CommonUtil.notNullOrEmpty(mtlURLString)) {
            TextView moneyTransmitterLinkView = (TextView) fragmentView.findViewById(R.id.MTL_link_TV);
            moneyTransmitterLinkView.setVisibility(View.VISIBLE);
            moneyTransmitterLinkView.setLinkTextColor(linkTextColor);
            moneyTransmitterLinkView.setTextSize(helperTextSize);
            // The link phrase inside the message is replaced with an anchor to the URL; if the
            // message does not contain that phrase verbatim, no link is produced.
            String textContent = (getString(R.string.money_transit_license_message).replace(getString(R.string.money_transit_licenses_link), "<a href=\"" + mtlURLString + "\">" + getString(R.string.money_transit_licenses_link) + "</a>"));
            moneyTransmitterLinkView.setText(HtmlCompat.fromHtml(textContent, 0));
            moneyTransmitterLinkView.setMovementMethod(LinkMovementMethod.getInstance());
            // Called after the HTML text and movement method are set, so the helper works on the
            // finished text; the external browser flag defaults to false.
            CommonUtil.applyDefensiveURLSpan(moneyTransmitterLinkView, authorizationClientActivityInteraction, mRequiredBundle.getBoolean(ARG_MTL_EXT_BROWSER, false));
        }
    }

    private void validateUserId(String userId) {
        // Null passes through as null, and notNullOrEmpty treats null and empty alike. Example: "
        // " trims to "", sets userIdEntered false and disables the button even when a password is
        // present.
        String stringWithoutSpaces = userId == null ? userId : userId.trim();
        boolean userIdHasContent = CommonUtil.notNullOrEmpty(stringWithoutSpaces);
        if (userIdHasContent) {
            userIdEntered = true;
            if (passwordEntered) {
                enableSignInButton();
            }
        } else {
            userIdEntered = false;
            disableSignInButton();
        }
    }

    /**
     * Mirror of validateUserId: the button is enabled only when this field has content and
     * userIdEntered is already true.
     */
    private void validatePassword(String password) {
        String stringWithoutSpaces = password == null ? password : password.trim();
        boolean passwordHasContent = CommonUtil.notNullOrEmpty(stringWithoutSpaces);
        if (passwordHasContent) {
            passwordEntered = true;
            if (userIdEntered) {
                enableSignInButton();
            }
        } else {
            passwordEntered = false;
            disableSignInButton();
        }
    }

    private void disableSignInButton() {
        // The disabled state dims the button with an alpha read from a fraction resource instead
        // of hiding it.
        signInButton.setAlpha(getResources().getFraction(R.fraction.primary_button_passive_alpha, 1, 1));
        signInButton.setEnabled(false);
    }

    private void enableSignInButton() {
        signInButton.setAlpha(1);
        signInButton.setEnabled(true);
    }

    /**
     * Caches getArguments on first success, so later calls return true without reading again;
     * while arguments stay missing, each call logs a warning and returns false.
     */
    private boolean hasRequiredBundle() {
        boolean hasBundle = true;
        if (mRequiredBundle == null) {
            mRequiredBundle = getArguments();
            if (mRequiredBundle == null) {
                Logger.getInstance().logWarn("Required bundle missing for SignIn. " + getString(R.string.bail_out_message));
                hasBundle = false;
            }
        }
        return hasBundle;
    }

    private void signIn() {
        // Invalid input returns here without clearing the password, so the user can correct the
        // highlighted field.
        if (validateUserInput()) {

            // Verification and help URL parameters are stored before the task starts so the
            // screens after sign-in can read them.
            authorizationClientActivityInteraction.dismissKeyboard();
            setForcedVerificationParams();
            setPhoneProofingHelpUrlParams();
            // A testing flag skips starting the task, but the password field is still cleared
            // afterwards.
            if (!shouldSkipSignInForTesting()) {
                // Both values are trimmed and NFC-normalized, so for example an e followed by a
                // combining acute accent becomes the single precomposed character before being
                // sent.
                Bundle argsForAsyncTask = storeUsernameAndPassword(
                        Normalizer.normalize(userIdEditText.getText().toString().trim(), Normalizer.Form.NFC),
                        Normalizer.normalize(passwordEditText.getText().toString().trim(), Normalizer.Form.NFC)
                );
                // The task runs in a separate fragment; cancelAllAsyncTasks removes it by class
                // name.
                startSignInAsyncBackgroundTaskFragment(argsForAsyncTask, this);
            }
            // Clear the entered password
            clearEnteredPassword();
        }
    }

    private boolean shouldSkipSignInForTesting() {
        return authorizationClientActivityInteraction.getAuthorizationClient().getTestingConfiguration().getSkipSignIn();
    }

    private Bundle storeUsernameAndPassword(String enteredUserId, String enteredPassword) {
        // When arguments exist, the credentials are written into a copy of the fragment's
        // arguments bundle, so later reads of getArguments() never see ARG_USERNAME or
        // ARG_PASSWORD.
        Bundle argsForAsyncTask = getArguments() == null ? null : new Bundle(getArguments());
        if (argsForAsyncTask == null) {
            argsForAsyncTask = new Bundle();
        }

        argsForAsyncTask.putString("ARG_USERNAME", enteredUserId);
        argsForAsyncTask.putString("ARG_PASSWORD", enteredPassword);

        // Carry over the provided phone countries list
        if (getArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED") != null) {
            argsForAsyncTask.putStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED", getArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED"));
        }

        return argsForAsyncTask;
    }

    private void setForcedVerificationParams() {
        // A new bundle each time, so earlier welcome-back parameters are replaced; it is stored
        // under the TAG of a newly constructed WelcomeBackFragment.
        Bundle forcedVerificationBundle = new Bundle();
        boolean forceVerification = getArguments().getBoolean(ARG_SIGNIN_FORCE_PHONE_VERIFICATION, false);
        forcedVerificationBundle.putBoolean("ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION", forceVerification);
        authorizationClientActivityInteraction.getAuthorizationClient().setFragmentParams(new WelcomeBackFragment().getTAG(), forcedVerificationBundle);
    }

    private void setPhoneProofingHelpUrlParams() {
        String phoneProofingHelpUrl = getArguments().getString(ARG_PHONEPROOFING_HELP_URL);
        // Overwrites any earlier help URL on the client, including with null.
        getAuthorizationClient().setPhoneProofingHelpUrlInternal(phoneProofingHelpUrl);
    }

    private void clearEnteredPassword() {
        //clear password and reset focus to userId field
        passwordEditText.setText("");
        userIdEditText.requestFocus();
        // Places the cursor at the end of the user ID text.
        userIdEditText.setSelection(userIdEditText.getText().length());
    }

    private boolean validateUserInput() {
        // Checks if the User ID conforms the expected structure and value
        if (!signInServices.userIdValidator.isValid(userIdEditText.getText().toString())) {
            String invalidUserIdStringType = getString(R.string.invalid_user_id);

            // The user ID is checked first; when it fails, the password is not checked, so each
            // attempt shows at most one error.
            userIdEditText.setHint(null);
            userIdEditText.setError(invalidUserIdStringType);
            return false;
        }
        // Password constraint
        if (!passwordValidator.isValid(passwordEditText.getText().toString())) {
            String invalidPasswordStringType = getString(R.string.invalid_password);

            passwordEditText.setHint(null);
            passwordEditText.setError(invalidPasswordStringType);
            return false;
        }
        // Both error markers are cleared only when both checks pass.
        userIdEditText.setError(null);
        passwordEditText.setError(null);
        return true;
    }

    @Override
    public void backButtonClicked(final ImageButton backButton) {
        // The system back button takes the same path as cancel, but with cancelled false.
        performBackAction(false);
    }

    private void performBackAction(boolean cancelled) {

        // Pending task work is cancelled first, then the keyboard is dismissed and the metric
        // sent; the activity is asked to finish before the broadcast tells listeners whether this
        // was a cancel or a back press.
        cancelAllAsyncTasks();

        dismissKeyboardAndGoBack();
        broadcastMetricsEvent("click", "Cancel", "dom", null);

        authorizationClientActivityInteraction.activityShouldFinish(this);
        if (cancelled) {
            authorizationClientActivityInteraction.sendLocalBroadcast(new Intent("ACTION_ON_SIGN_IN_CANCEL"));
        } else {
            authorizationClientActivityInteraction.sendLocalBroadcast(new Intent("ACTION_ON_SIGN_IN_BACK_BUTTON"));
        }
    }

    private void cancelAllAsyncTasks() {
        // Removes the background task fragment by its class name and cancels the client's
        // sign-in-via-access task.
        removeOldAsyncFragment(SignInAsyncBackgroundTaskFragment.class.getName());
        authorizationClientActivityInteraction.getAuthorizationClient().cancelSignInViaAccessAsyncTask();
    }


    private void broadcastMetricsEvent(final String eventType, String uiElementId, String eventCategory, final AuthorizationState eventAuthState) {
        broadcastMetricsEvent(eventType, uiElementId, eventCategory, eventAuthState, null, null);
    }

    /**
     * Every event carries SCREEN_ID "Sign In"; empty ids and categories and a null state are left
     * out, and userInfo is added last, so its keys override. Example: ("click", "Cancel", "dom",
     * null) sends SCREEN_ID, UI_ELEMENT_ID Cancel and EVENT_CATEGORY dom, with no auth state.
     */
    private void broadcastMetricsEvent(final String eventType, String uiElementId, String eventCategory, final AuthorizationState eventAuthState, Map<MetricsAttributeName, String> userInfo, Map<String, String> extraData) {
        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        attributes.put(MetricsAttributeName.SCREEN_ID, "Sign In");

        if (CommonUtil.notNullOrEmpty(uiElementId)) {
            attributes.put(MetricsAttributeName.UI_ELEMENT_ID, uiElementId);
        }
        if (CommonUtil.notNullOrEmpty(eventCategory)) {
            attributes.put(MetricsAttributeName.EVENT_CATEGORY, eventCategory);
        }
        if (eventAuthState != null) {
            attributes.put(MetricsAttributeName.EVENT_AUTH_STATE, eventAuthState.toString());
        }
        if (userInfo != null) {
            attributes.putAll(userInfo);
        }

        MetricsEventBroadcaster.broadcastEvent(eventType, attributes, getOfferingId(), getUserIdPseudonym(), extraData);
    }

    @Override
    public CustomTabsCallback getCustomTabsCallback() {
        // Returns a new callback each time; it only logs navigation events.
        return new ChromeTabCallback();
    }

    @Override
    public AuthorizationClientActivityInteraction getAuthorizationClientActivityInteraction() {
        return authorizationClientActivityInteraction;
    }

    @Override
    public void onGoogleSSOInitializationFailure(Exception exception) {
        // Reports the failure in two ways: a local broadcast carrying the exception, then an alert
        // with the sign-in failure title and a generic web view error message. No click listener
        // is attached to that alert.
        Intent failureIntent = new Intent("ACTION_ON_SIGN_IN_FAILURE");
        failureIntent.putExtra("KEY_EXCEPTION", exception);
        authorizationClientActivityInteraction.sendLocalBroadcast(failureIntent);
        Bundle args = new Bundle();
        args.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_in_failure);
        args.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", getString(R.string.webview_error_message_text));
        args.putSerializable("ARG_ALERT_EXCEPTION_OBJECT", exception);

        authorizationClientActivityInteraction.presentAlertDialog(args, null, "UnableToSignInAlertDialog");
    }

    /**
     * Static nested class, so it holds no reference to the fragment.
     */
    private static class ChromeTabCallback extends CustomTabsCallback {

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            Logger.getInstance().logDebug("navigationEvent=" + navigationEvent);
        }
    }

    // region Secret Debug Info Menu

    private void showDebugButton() {
        debugButtonTextView.setVisibility(View.VISIBLE);
    }

    private void hideDebugButton() {
        debugButtonTextView.setVisibility(View.GONE);
    }

    /**
     * Shows device info with two buttons; onClick routes them by ALERT_DIALOG_TYPE. Afterwards the
     * button hides again unless the testing flag forces it visible, so each reveal needs another
     * shake.
     */
    private void presentDebugAlert() {
        Bundle args = new Bundle();
        String title = getString(R.string.secret_debug_button);
        String message = FlightRecorder.INSTANCE.getDeviceInfo();

        args.putString(ALERT_DIALOG_TYPE, ALERT_DEBUG);
        args.putString("ARG_ALERT_DIALOG_TITLE_STRING_VALUE", title);
        args.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", message);
        args.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.alert_share_logs);
        args.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_share_metrics);
        authorizationClientActivityInteraction.presentAlertDialog(args, this, "SecretMenuForDebug");

        if (!getAuthorizationClient().getTestingConfiguration().getForceDisplaySecretDebugButton()) {
            hideDebugButton();
        }
    }

    private static final String ALERT_DEBUG = "ALERT_DEBUG";

    @Override
    public void onClick(AlertDialogFragment dialog, Bundle args, int pressedButtonId) {
        // The negative button shares logs; any other button shares metrics.
        if (ALERT_DEBUG.equals(args.getString(ALERT_DIALOG_TYPE))) {
            if (pressedButtonId == DialogInterface.BUTTON_NEGATIVE) {
                presetShareDebugInfoFragment();
            } else {
                presetShareMetricsInfoFragment();
            }
        }
    }

    /**
     * First tries to attach a temporary file through FileProvider with read permission for the
     * receiver; any exception falls back to putting the whole log text in EXTRA_TEXT.
     */
    private void presetShareDebugInfoFragment() {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        String product = getApplicationDisplayName();
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support info for " + product);
        sendIntent.setType("text/plain");
        String chooserTitle = getString(R.string.share_logs_title).replace("$PRODUCT", product);

        try {
            sendIntent.putExtra(Intent.EXTRA_STREAM, getUriForTemporaryFileWithLogHistory());
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ex) {
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getLogHistoryAsString());
        }
        startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

    private Uri getUriForTemporaryFileWithLogHistory() throws IOException {
        // createTempFile adds a unique part between prefix and suffix, so two shares within the
        // same minute get different files.
        String timeStamp = new SimpleDateFormat("MM-dd-yyyy_hh-mm").format(new Date());
        File outputFile = File.createTempFile("log_6.3.7_" + timeStamp + "_", ".txt", getActivity().getCacheDir());
        // Requests deletion when the VM exits; until then the file stays in the cache directory.
        outputFile.deleteOnExit();
        FileWriter fw = new FileWriter(outputFile);
        PrintWriter pw = new PrintWriter(fw);
        FlightRecorder.INSTANCE.writeLogHistoryWith(pw);
        // Closing the PrintWriter flushes it and closes the wrapped FileWriter before the file is
        // shared.
        pw.close();
        // The authority comes from ARG_LOGGING_PROVIDER_AUTHORITY and has to match a FileProvider
        // the app declares with a path that covers the cache directory.
        return FileProvider.getUriForFile(getActivity(), hasRequiredBundle() ? mRequiredBundle.getString(ARG_LOGGING_PROVIDER_AUTHORITY) : null, outputFile);
    }

    private String getLogHistoryAsString() {
        StringWriter sw = new StringWriter();
        // In-memory fallback used when the file route throws.
        FlightRecorder.INSTANCE.writeLogHistoryWith(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Same steps as the log share, but with metric history and a metrics subject and chooser
     * title.
     */
    private void presetShareMetricsInfoFragment() {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        String product = getApplicationDisplayName();
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Metrics info for " + product);
        sendIntent.setType("text/plain");
        String chooserTitle = getString(R.string.share_metrics_title).replace("$PRODUCT", product);

        try {
            sendIntent.putExtra(Intent.EXTRA_STREAM, getUriForTemporaryFileWithMetricHistory());
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ex) {
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getMetricHistoryAsString());
        }
        startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

    private Uri getUriForTemporaryFileWithMetricHistory() throws IOException {
        String timeStamp = new SimpleDateFormat("MM-dd-yyyy_hh-mm").format(new Date());
        // Uses the same file name prefix as the log files; only the content written into them
        // differs.
        File outputFile = File.createTempFile("log_6.3.7_" + timeStamp + "_", ".txt", getActivity().getCacheDir());
        outputFile.deleteOnExit();
        FileWriter fw = new FileWriter(outputFile);
        PrintWriter pw = new PrintWriter(fw);
        FlightRecorder.INSTANCE.writeMetricHistoryWith(pw);
        pw.close();
        return FileProvider.getUriForFile(getActivity(), hasRequiredBundle() ? mRequiredBundle.getString(ARG_LOGGING_PROVIDER_AUTHORITY) : null, outputFile);
    }

    private String getMetricHistoryAsString() {
        StringWriter sw = new StringWriter();
        FlightRecorder.INSTANCE.writeMetricHistoryWith(new PrintWriter(sw));
        return sw.toString();
    }

    // endregion
}
