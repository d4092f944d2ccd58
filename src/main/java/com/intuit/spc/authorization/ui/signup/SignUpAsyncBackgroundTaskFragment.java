/*
 * Runs account creation, or an account update, in the background behind a progress dialog, and
 * routes each outcome to alert dialogs, metrics events, secure-data writes and follow-up screens.
 * onCreate picks the path from the arguments. The update path calls the update-user request
 * directly. The sign-up path may first check phone availability, then calls signUpAsync, which
 * registers this fragment as both the sign-up and the sign-in handler. signUpCompleted builds
 * signUpSignInInfoObject, and signInCompleted and showPhoneVerification later read it, so the
 * phone-verification screen relies on a successful signUpCompleted having run before
 * signInCompleted. onBackStackChanged then attaches to that one-time-password screen and turns its
 * passed, skipped and failed events into the final step.
 */
package com.intuit.spc.authorization.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.CheckAccountAvailabilityCompletionHandler;
import com.intuit.spc.authorization.handshake.SignInCompletionHandler;
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler;
import com.intuit.spc.authorization.handshake.SignUpCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.LogUtil;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.requests.CheckAccountAvailabilityForPhoneNumberKt;
import com.intuit.spc.authorization.handshake.internal.http.requests.CollectConsentKt;
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType;
import com.intuit.spc.authorization.handshake.internal.http.requests.UpdateUserKt;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask;
import com.intuit.spc.authorization.handshake.internal.transactions.updateuser.UpdateUserCompletionHandler;
import com.intuit.spc.authorization.ui.AsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.ui.SignUpSignInInfoObject;
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration;
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragmentForSignUpMinimal;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorData;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo.UpdateUserDelegate;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.ConfirmationVerifier;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;
import com.intuit.spc.authorization.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SignUpAsyncBackgroundTaskFragment extends AsyncBackgroundTaskFragment implements SignUpCompletionHandler, SignInCompletionHandler, View.OnClickListener, AlertDialogFragment.OnClickListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Argument key under which the caller stores the serialized SignUpDataObject; onCreate,
     * signUpCompleted and signInCompleted all read it back with this key.
     */
    public static final String ARG_SIGN_UP_DATA_OBJECT = "ARG_SIGN_UP_DATA_OBJECT";
    /**
     * Assigned once in onCreate from the arguments and read by the async callbacks,
     * showPhoneVerification and the back-stack observers; signUpCompleted and signInCompleted
     * deliberately re-read a local copy under the same name.
     */
    private SignUpDataObject signUpDataObject;
    /**
     * Assigned only in the success branch of signUpCompleted; it carries the username, contact
     * data and flow settings to the one-time-password screen and to proceedToPostSignUpTasks.
     */
    private SignUpSignInInfoObject signUpSignInInfoObject;
    /**
     * Both references wrap this fragment and are created anew on each signUpAsync call, so the
     * authorization client holds no strong reference to the fragment.
     */
    private WeakReference<SignUpCompletionHandler> signUpCompletionHandler;
    private WeakReference<SignInCompletionHandler> signInCompletionHandler;

    //region android methods
    @Override
    protected void setButtonsAndLinksEnabled() {
        // Do nothing for now
    }

    /**
     * Clears the same reference objects that were handed to authorizationClient.signUpAsync, so
     * from here on their get() returns null and late sign-up or sign-in results cannot reach this
     * fragment through them; the null checks cover a view destroyed before any request started.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signInCompletionHandler != null) {
            signInCompletionHandler.clear();
        }
        if (signUpCompletionHandler != null) {
            signUpCompletionHandler.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the parent manager stops calling
        // onBackStackChanged on a destroyed fragment.
        getParentFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown before any request starts; each result path (update handler,
        // unavailable phone, handleSignUpError, signUpCompleted, signInCompleted) dismisses it.
        displayProgressDialog(R.string.signing_in);

        signUpDataObject = (SignUpDataObject) getArguments().getSerializable(ARG_SIGN_UP_DATA_OBJECT);

        // Registered on every creation, including a restore, so the one-time-password observers
        // are wired even when no new request is sent.
        getParentFragmentManager().addOnBackStackChangedListener(this);

        // Requests are sent only when CommonUtil.isNotFromAppKillRestore accepts the arguments,
        // which keeps a recreated fragment from submitting the sign-up or update a second time.
        if (CommonUtil.isNotFromAppKillRestore(getArguments())) {
            if (signUpDataObject != null) {
                // ACCOUNT_UPDATE selects the update-user request; any other mode, including an
                // absent one that yields null, falls through to the sign-up path.
                SignUpConfiguration.SignUpMode signUpMode = (SignUpConfiguration.SignUpMode) getArguments().getSerializable("ARG_SIGN_UP_MODE");
                if (signUpMode == SignUpConfiguration.SignUpMode.ACCOUNT_UPDATE) {
                    UpdateUserCompletionHandler updateUserHandler = new UpdateUserCompletionHandler() {
                        @Override
                        public void updateUserAsyncCompleted(Exception error) {
                            dismissProgressDialog();
                            if (error == null) {
                                // Store the updated user info in the secure data
                                getAuthorizationClient().getSecureData().transactionAsync(new Function1<SecureDataTransaction, Unit>() {
                                    @Override
                                    public Unit invoke(SecureDataTransaction transaction) {
                                        transaction.setUsername(signUpDataObject.getUsername());
                                        transaction.setUsernameAutogenerated(false);
                                        transaction.setRecoveryPhoneNumber(signUpDataObject.getPhoneNumber());
                                        return Unit.INSTANCE;
                                    }
                                });

                                proceedToPostSignInTasks(signUpDataObject.getUsername(), signUpDataObject.getScopes());
                            } else {

                                enabledCreateAccountButton();

                                Logger.getInstance().logError("Update User Failure");
                                Logger.getInstance().logError(error.getMessage());

                                Bundle bundle = new Bundle();
                                bundle.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.alert_dialog_update_user_failure);
                                bundle.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", error.getLocalizedMessage());
                                bundle.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_ok);

                                authorizationClientActivityInteraction.presentAlertDialog(bundle, null, "SignUpAsyncBackgroundTaskAlertDialog");

                                // Only a NetworkCommunicationException carries an HTTP status, so
                                // for any other error ERROR_CODE is put as null.
                                Integer httpStatusCode = null;
                                if (error instanceof NetworkCommunicationException) {
                                    httpStatusCode = ((NetworkCommunicationException) error).getHttpStatusCode();
                                }

                                Map<MetricsAttributeName, String> attributes = new HashMap<>();
                                attributes.put(MetricsAttributeName.SCREEN_ID, "Sign Up");
                                // Here this is the anonymous handler, but it is declared in the
                                // same package as the fragment, so the error domain comes out the
                                // same as in handleSignUpError.
                                attributes.put(MetricsAttributeName.ERROR_DOMAIN, MetricsEventBroadcaster.getErrorDomain(this.getClass().getPackage()));
                                attributes.put(MetricsAttributeName.ERROR_CODE, httpStatusCode != null ? httpStatusCode.toString() : null);
                                attributes.put(MetricsAttributeName.ERROR_DESCRIPTION, error.getLocalizedMessage());
                                attributes.put(MetricsAttributeName.EVENT_CATEGORY, "error");
                                MetricsEventBroadcaster.broadcastEvent("Sign Up Update User", attributes, getOfferingId(), getUserIdPseudonym());
                            }
                        }
                    };

                    // Only username, email, phone number and password are sent; the remaining
                    // positional arguments are passed as null.
                    UpdateUserKt.updateUserAsync(
                            authorizationClientActivityInteraction.getAuthorizationClient().getHttpClient(),
                            signUpDataObject.getUsername(),
                            null,
                            null,
                            signUpDataObject.getEmail(),
                            signUpDataObject.getPhoneNumber(),
                            null,
                            signUpDataObject.getPassword(),
                            updateUserHandler
                    );
                } else {
                    AuthorizationClient authorizationClient = authorizationClientActivityInteraction.getAuthorizationClient();
                    String phoneNumber = signUpDataObject.getPhoneNumber();
                    SignUpConfiguration.SignUpFlowType signUpFlowType = signUpDataObject.getFlowType();

                    // Only the minimal internal flow with a phone number checks availability
                    // first; for example a minimal flow with a null phone, or any other flow type,
                    // goes straight to signUpAsync.
                    if (signUpFlowType == SignUpConfiguration.SignUpFlowType._MINIMAL_INTERNAL && phoneNumber != null) {
                        CheckAccountAvailabilityCompletionHandler checkUserAvailabilityHandler = new CheckAccountAvailabilityCompletionHandler() {
                            @Override
                            public void onCheckAccountAvailabilitySuccess(boolean isAvailable) {
                                // When the phone is free, sign-up starts with the progress dialog
                                // still showing; otherwise the dialog is replaced by a two-button
                                // alert whose clicks come back to this fragment's onClick.
                                if (isAvailable) {
                                    signUpAsync();
                                } else {
                                    dismissProgressDialog();
                                    enabledCreateAccountButton();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.minimal_sign_up_duplicate_account_title);
                                    bundle.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", getString(R.string.minimal_sign_up_duplicate_account_message));
                                    bundle.putInt("ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID", R.layout.alert_three_vertically_layed_out_buttons);
                                    bundle.putInt("ARG_ALERT_STACKED_BUTTON0_LABEL_ID", R.string.minimal_sign_up_duplicate_account_sign_in);
                                    bundle.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.minimal_sign_up_duplicate_account_create_another_account);
                                    authorizationClientActivityInteraction.presentAlertDialog(bundle, SignUpAsyncBackgroundTaskFragment.this, "SignUpAsyncBackgroundTaskAlertDialog");
                                }
                            }

                            @Override
                            public void onCheckAccountAvailabilityFailed(Exception error) {
                                // No sign-up result exists yet, so the failure is reported with
                                // the fragment's own pseudonym rather than one from the server.
                                handleSignUpError(error, getUserIdPseudonym());
                            }
                        };
                        CheckAccountAvailabilityForPhoneNumberKt.checkAccountAvailabilityForPhoneNumberAsync(
                                authorizationClient.getHttpClient(),
                                phoneNumber,
                                checkUserAvailabilityHandler
                        );
                    } else {
                        signUpAsync();
                    }
                }
            }
        } else {
            Logger.getInstance().logError("Missing SignUpDataObject in SignUpAsyncBackgroundTaskFragment.onCreate");
        }
    }

    /**
     * Starts the real sign-up; reached from onCreate, from a positive availability check and from
     * the "create another account" button in onClick.
     */
    private void signUpAsync() {
        AuthorizationClient authorizationClient = authorizationClientActivityInteraction.getAuthorizationClient();
        String country = null;
        // Country is sent as its two-letter ISO code, or null when the user chose none.
        if (signUpDataObject.getCountry() != null) {
            country = signUpDataObject.getCountry().getIso2();
        }

        signUpCompletionHandler = new WeakReference<>(this);
        signInCompletionHandler = new WeakReference<>(this);
        // The captcha answer is read from the arguments at call time, so a value stored under
        // "intuit_captcha_response" before a retry is picked up by that retry.
        authorizationClient.signUpAsync(signUpDataObject.getEmail(), signUpDataObject.getUsername(), signUpDataObject.getPassword(), signUpDataObject.getSecurityQuestion(), signUpDataObject.getSecurityQuestionAnswer(), signUpDataObject.getPhoneNumber(), signUpDataObject.getPostal(), country,
                getArguments().getString("intuit_captcha_response"), signUpCompletionHandler, signInCompletionHandler);

    }

    /**
     * The target fragment is cast to SignUpFragment; when it is null nothing is re-enabled, and
     * the user cannot resubmit from that screen.
     */
    private void enabledCreateAccountButton() {
        SignUpFragment signUpFragment = (SignUpFragment) getTargetFragment();
        if (signUpFragment != null) {
            signUpFragment.setCreateAccountButtonEnabled(true);
        }
    }

    //endregion

    //region SignUp Methods
    @Override
    public void signUpStarted() { }

    /**
     * Ignores results arriving after the fragment detaches. On error everything goes to
     * handleSignUpError. On success it records consents, builds signUpSignInInfoObject, broadcasts
     * success and stores the phone, then finishes at once unless phone verification is required,
     * in which case signInCompleted shows the verification screen.
     */
    @Override
    public void signUpCompleted(String username, String userIdPseudonym, Collection<String> scopes, Exception error) {
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return;
        }
        dismissProgressDialog();
        if (error != null) {
            handleSignUpError(error, userIdPseudonym);
        } else {
            SignUpDataObject signUpDataObject = (SignUpDataObject)getArguments().getSerializable(ARG_SIGN_UP_DATA_OBJECT);
            if (signUpDataObject == null) return;

            // Both consent requests are fire-and-forget with no completion handler, so their
            // outcome never affects the sign-up result.
            if (signUpDataObject.isOneIntuitAccountConsent()) collectIntuitBrandingConsent();
            if (signUpDataObject.isMarketingConsentShown())
                collectMarketingConsent(signUpDataObject.isMarketingConsentGiven(), signUpDataObject.getMarketingConsentCountry());

            signUpSignInInfoObject = new SignUpSignInInfoObject();
            signUpSignInInfoObject.setUsername(signUpDataObject.getUsername());
            signUpSignInInfoObject.setEmailAddress(signUpDataObject.getEmail());
            signUpSignInInfoObject.setAccountRecoveryPhone(signUpDataObject.getPhoneNumber());
            signUpSignInInfoObject.setCountry(signUpDataObject.getCountry());
            signUpSignInInfoObject.setPostal(signUpDataObject.getPostal());
            signUpSignInInfoObject.setForcedPhoneVerification(signUpDataObject.getForcePhoneVerifications());
            signUpSignInInfoObject.setDefaultPhoneCountryList(signUpDataObject.getDefaultPhoneList());
            signUpSignInInfoObject.setUserIdPseudonym(userIdPseudonym);
            signUpSignInInfoObject.setSignUpFlowType(signUpDataObject.getFlowType());

            // The attribute map is an anonymous HashMap subclass filled in its initializer;
            // MARKETING_CONSENT_GIVEN is added only when the consent choice was actually shown.
            MetricsEventBroadcaster.broadcastEvent(
                    "sign_up_success",
                    new HashMap<MetricsAttributeName, String>() {
                        {
                            put(MetricsAttributeName.SCREEN_ID, "Sign Up");
                            put(MetricsAttributeName.EVENT_CATEGORY, "api");
                            if (signUpDataObject.isMarketingConsentShown()) {
                                put(MetricsAttributeName.MARKETING_CONSENT_GIVEN, String.valueOf(signUpDataObject.isMarketingConsentGiven()));
                            }
                        }
                    },
                    getOfferingId(),
                    getUserIdPseudonym()
            );

            // Only the recovery phone is written here, unlike the update path, which also stores
            // the username.
            getAuthorizationClient().getSecureData().transactionAsync(new Function1<SecureDataTransaction, Unit>() {
                @Override
                public Unit invoke(SecureDataTransaction transaction) {
                    transaction.setRecoveryPhoneNumber(signUpDataObject.getPhoneNumber());
                    return Unit.INSTANCE;
                }
            });

            // When verification is required, nothing proceeds here; the flow waits for
            // signInCompleted and then the one-time-password events.
            if (!signUpDataObject.isPhoneVerificationRequired()) {
                proceedToPostSignUpTasks(username, scopes, signUpSignInInfoObject);
            }
        }
    }

    /**
     * Picks one of three alerts. A duplicate user gets three stacked buttons, with SignUpFragment
     * as listener. An invalid username gets a flag to make the user ID field editable again. Any
     * other error, or a detached target, gets a plain OK alert with no listener. Every case ends
     * with a "sign_up_failure" metrics event.
     */
    private void handleSignUpError(Exception error, String userIdPseudonym) {
        dismissProgressDialog();
        enabledCreateAccountButton();
        LogUtil.e(TAG, "Sign Up Failure", true);
        LogUtil.e(TAG, error.getMessage(), error);

        Bundle bundle = new Bundle();
        bundle.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_up_failure);
        bundle.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", error.getLocalizedMessage());

        // A duplicate user gets sign-in options instead of a plain OK button.
        //
        if ((error instanceof IdentityServerException) &&
                (IdentityServerException.IdentityServerErrorType.DUPLICATE_USER.equals(((IdentityServerException) error).getIdentityServerErrorType())) &&
                isTargetFragmentNotNullAndAttached()) {
            // Three labels map to stacked buttons 0 to 2 in the three-button layout; their clicks
            // go to the target SignUpFragment, not to this fragment's onClick.
            bundle.putInt("ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID", R.layout.alert_three_vertically_layed_out_buttons);
            bundle.putInt("ARG_ALERT_STACKED_BUTTON0_LABEL_ID", R.string.alert_sign_in_help);
            bundle.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.alert_dismiss);
            bundle.putInt("ARG_ALERT_STACKED_BUTTON2_LABEL_ID", R.string.alert_sign_in);

            this.authorizationClientActivityInteraction.presentAlertDialog(bundle, (SignUpFragment) getTargetFragment(), "SignUpAsyncBackgroundTaskAlertDialog");

        } else if ((error instanceof IdentityServerException) &&
                (IdentityServerException.IdentityServerErrorType.INVALID_USERNAME.equals(((IdentityServerException) error).getIdentityServerErrorType())) &&
                isTargetFragmentNotNullAndAttached()) {

            // Allow the effective user ID field to become editable so the user can try again.
            //
            bundle.putBoolean("ARG_MAKE_EFFECTIVE_USER_ID_FIELD_EDITABLE", true);
            // The editable-field flag reaches the SignUpFragment through this bundle, since it is
            // passed as the dialog's listener.
            bundle.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_ok);
            this.authorizationClientActivityInteraction.presentAlertDialog(bundle, (SignUpFragment) getTargetFragment(), "SignUpAsyncBackgroundTaskAlertDialog");

        } else {

            bundle.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_ok);
            this.authorizationClientActivityInteraction.presentAlertDialog(bundle, null, "SignUpAsyncBackgroundTaskAlertDialog");
        }

        // For example a NetworkCommunicationException with status 409 yields ERROR_CODE "409",
        // while an IdentityServerException yields null.
        Integer httpStatusCode = null;
        if (error instanceof NetworkCommunicationException) {
            httpStatusCode = ((NetworkCommunicationException) error).getHttpStatusCode();
        }

        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        attributes.put(MetricsAttributeName.SCREEN_ID, "Sign Up");
        attributes.put(MetricsAttributeName.ERROR_DOMAIN, MetricsEventBroadcaster.getErrorDomain(this.getClass().getPackage()));
        attributes.put(MetricsAttributeName.ERROR_CODE, httpStatusCode != null ? httpStatusCode.toString() : null);
        attributes.put(MetricsAttributeName.ERROR_DESCRIPTION, error.getLocalizedMessage());
        attributes.put(MetricsAttributeName.EVENT_CATEGORY, "error");

        // Uses the pseudonym passed in, which comes from the sign-up result when the server
        // supplied one.
        MetricsEventBroadcaster.broadcastEvent("sign_up_failure", attributes, getOfferingId(), userIdPseudonym);
    }

    /**
     * Branding consent is always recorded as given, with the device locale's country rather than
     * the country chosen in the form.
     */
    private void collectIntuitBrandingConsent() {
        CollectConsentKt.collectConsentAsync(
                getAuthorizationClient().getHttpClient(),
                ConsentType.INTUIT_BRANDING,
                Locale.getDefault().getCountry(),
                true
        );
    }

    /**
     * Marketing consent uses the country and choice captured by the sign-up form.
     */
    private void collectMarketingConsent(boolean isGiven, String country) {
        CollectConsentKt.collectConsentAsync(
                getAuthorizationClient().getHttpClient(),
                ConsentType.MARKETING_PREFERENCES,
                country,
                isGiven
        );
    }

    /**
     * Both the fragment and its target must be attached, because the captcha screen reports to the
     * target fragment; otherwise the request is dropped and the progress dialog stays up.
     */
    @Override
    public void signUpCaptchaRequired() {
        if (!CommonUtil.isFragmentNotNullAndAttached(this))
            return;

        if (!isTargetFragmentNotNullAndAttached()) return;

        dismissProgressDialog();

        // The fragment's own arguments bundle is reused, so the captcha flow type is written into
        // it and the captcha screen receives the original sign-up arguments too.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putSerializable("captcha_flow_type", CaptchaFragment.CaptchaFlowType.SIGN_UP_CAPTCHA);
        Logger.getInstance().logDebug("Captcha - sign up challenge required");
        CaptchaFragment fragment = CaptchaFragment.newInstance(new CaptchaConfiguration(bundle));
        // Targets the SignUpFragment, not this fragment, so the captcha result goes back to the
        // form screen.
        fragment.setTargetFragment(getTargetFragment(), 0);

        authorizationClientActivityInteraction.pushFragmentOntoStack(fragment, true, false);
    }
    //endregion

    //region SignIn Methods
    @Override
    public void signInStarted() { }

    /**
     * On error only the create button and a "sign_in_failure" event are handled, with no alert
     * shown. On success the phone-verification screen is pushed when the data object requires it;
     * otherwise signUpCompleted has already proceeded.
     */
    @Override
    public void signInCompleted(RequestAccessTokenAsyncTask.Result result) {
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return;
        }

        dismissProgressDialog();

        if (result.error != null) {
            enabledCreateAccountButton();
            Integer httpStatusCode = null;
            if (result.error instanceof NetworkCommunicationException) {
                httpStatusCode = ((NetworkCommunicationException) result.error).getHttpStatusCode();
            }

            Map<MetricsAttributeName, String> attributes = new HashMap<>();
            attributes.put(MetricsAttributeName.SCREEN_ID, "Sign Up");
            attributes.put(MetricsAttributeName.ERROR_DOMAIN, MetricsEventBroadcaster.getErrorDomain(this.getClass().getPackage()));
            attributes.put(MetricsAttributeName.ERROR_CODE, httpStatusCode != null ? httpStatusCode.toString() : null);
            attributes.put(MetricsAttributeName.ERROR_DESCRIPTION, result.error.getLocalizedMessage());
            attributes.put(MetricsAttributeName.EVENT_CATEGORY, "error");

            MetricsEventBroadcaster.broadcastEvent("sign_in_failure", attributes, getOfferingId(), getUserIdPseudonym());
        } else {

            Map<MetricsAttributeName, String> map = new HashMap<>();
            map.put(MetricsAttributeName.SCREEN_ID, "Sign Up");
            map.put(MetricsAttributeName.EVENT_CATEGORY, "api");

            MetricsEventBroadcaster.broadcastEvent("sign_in_success", map, getOfferingId(), getUserIdPseudonym());

            SignUpDataObject signUpDataObject = (SignUpDataObject)getArguments().getSerializable(ARG_SIGN_UP_DATA_OBJECT);
            if (signUpDataObject == null) return;

            if (signUpDataObject.isPhoneVerificationRequired()) {
                showPhoneVerification();
            }
        }
    }

    private void showPhoneVerification() {
        // Codes go by SMS to the recovery phone saved in signUpSignInInfoObject, so that object
        // must already exist here.
        ConfirmationSender sender = new ConfirmationSender(signUpSignInInfoObject.getAccountRecoveryPhone(), BaseMFATransaction.ChallengeType.SMS);
        ConfirmationVerifier verifier = new ConfirmationVerifier();
        // The editor dialog starts from the current phone, the default country list and the
        // current time in milliseconds, and uses UpdateUserDelegate to save an edited number.
        EditBehaviour.ShowEditorDialog editor = new EditBehaviour.ShowEditorDialog(
                new ConfirmationEditorData(
                            signUpSignInInfoObject.getAccountRecoveryPhone(),
                                signUpSignInInfoObject.getDefaultPhoneCountryList(),
                        Calendar.getInstance().getTime().getTime()
                ),
                new UpdateUserDelegate()
        );

        // Minimal internal flow uses the progressive-profile secondary text; otherwise a forced
        // verification shows "try again later" and an optional one shows "skip", for example a
        // standard flow with forced verification gets mfa_try_again_later.
        int secondaryButtonLabelId = (signUpDataObject.getFlowType() == SignUpConfiguration.SignUpFlowType._MINIMAL_INTERNAL) ?
                R.string.fido_registration_suggestion_prompt_progressive_profile_secondary_button_text  :
                (signUpSignInInfoObject.getForcedPhoneVerification()  ? R.string.mfa_try_again_later : R.string.skip);
        OneTimePasswordChallengeFragment.Config config = new OneTimePasswordChallengeFragment.Config(sender, verifier, editor, secondaryButtonLabelId);

        // The minimal internal flow gets its own fragment subclass; both are instances of
        // OneTimePasswordChallengeFragment, so onBackStackChanged handles either one.
        OneTimePasswordChallengeFragment fragment = (signUpDataObject.getFlowType() == SignUpConfiguration.SignUpFlowType._MINIMAL_INTERNAL) ?
                OneTimePasswordChallengeFragmentForSignUpMinimal.Companion.newInstance(config) :
                OneTimePasswordChallengeFragment.Companion.newInstance(config);

        this.authorizationClientActivityInteraction.pushFragmentOntoStack(fragment, true, false);
    }

    @Override
    public void signInChallengeRequired(RequestAccessTokenAsyncTask.Result result) {
    }
    //endregion

    //region event methods
    @Override
    public void onClick(View v) {
        // Stacked button 0 is "sign in" in the duplicate-phone alert: this activity finishes and a
        // local broadcast asks for sign-in, passing along the original sign-up arguments.
        if (v.getId() == R.id.stacked_button_0) {
            authorizationClientActivityInteraction.activityShouldFinish(this);

            Intent intent = new Intent("ACTION_ON_SIGN_IN_REQUESTED");
            intent.putExtra("INTENT_SIGNUP_FRAGMENT_OPTIONS", getArguments());
            authorizationClientActivityInteraction.sendLocalBroadcast(intent);
        } else if (v.getId() == R.id.stacked_button_1) {
            displayProgressDialog(R.string.signing_in);
            signUpAsync();
        }
    }

    @Override
    public void onClick(AlertDialogFragment fragment, Bundle bundle, int which) {
    }
    //endregion

    //region unsupported methods
    @Override
    public void backButtonClicked(ImageButton backButton) {
        /* Unsupported for this class */
    }
    //endregion

    @Override
    public void onBackStackChanged() {
        // Runs on every back-stack change; each time the top fragment is a one-time-password
        // screen, the observers this fragment holds on it are replaced.
        Fragment fragment = getParentFragmentManager().findFragmentById(R.id.authorization_client_activity_fragment_container);

        // Only a one-time-password screen in the activity's fragment container gets observers; any
        // other top fragment leaves existing observers in place.
        if (fragment instanceof OneTimePasswordChallengeFragment) {

            OneTimePasswordChallengeFragment oneTimePasswordChallengeFragment = (OneTimePasswordChallengeFragment) fragment;

            // Old observers owned by this fragment are removed before adding new ones, so repeated
            // back-stack changes never leave two observers that would run the post-sign-up step
            // twice.
            oneTimePasswordChallengeFragment.getChallengeResultModel().getChallengePassedEvent().removeObservers(this);
            oneTimePasswordChallengeFragment.getChallengeResultModel().getChallengePassedEvent().observe(this,
                    new Observer<Unit>() {
                        @Override
                        public void onChanged(Unit unit) {
                            proceedToPostSignUpTasks(
                                    signUpDataObject.getUsername(),
                                    signUpDataObject.getScopes(),
                                    signUpSignInInfoObject
                            );
                        }
                    }
            );

            oneTimePasswordChallengeFragment.getChallengeResultModel().getChallengeSkippedEvent().removeObservers(this);
            oneTimePasswordChallengeFragment.getChallengeResultModel().getChallengeSkippedEvent().observe(this,
                    new Observer<String>() {
                        @Override
                        public void onChanged(String type) {
                            // In the minimal internal flow a skip leads to the user-update step
                            // instead of finishing sign-up.
                            if (signUpDataObject.getFlowType() == SignUpConfiguration.SignUpFlowType._MINIMAL_INTERNAL) {
                                CommonUtil.proceedToUserUpdate(authorizationClientActivityInteraction);
                            } else {
                                proceedToPostSignUpTasks(
                                        signUpDataObject.getUsername(),
                                        signUpDataObject.getScopes(),
                                        signUpSignInInfoObject
                                );
                            }
                        }
                    }
            );

            oneTimePasswordChallengeFragment.getChallengeResultModel().getChallengeFailedEvent().removeObservers(this);
            oneTimePasswordChallengeFragment.getChallengeResultModel().getChallengeFailedEvent().observe(this,
                    new Observer<Unit>() {
                        @Override
                        public void onChanged(Unit unit) {
                            // With forced verification a failure signs the user out and then
                            // broadcasts a bailout and finishes the activity; the sign-out error
                            // is ignored, so both happen either way.
                            if (signUpSignInInfoObject.getForcedPhoneVerification()) {
                                // Forced phone verification: sign out and bail out of sign up.
                                //
                                authorizationClientActivityInteraction.getAuthorizationClient().signOutAsync(new SignOutCompletionHandler() {
                                    @Override
                                    public void onSignOutCompleted(Throwable error) {
                                        Intent intent = new Intent("ACTION_ON_SIGN_UP_BAILOUT");
                                        authorizationClientActivityInteraction.sendLocalBroadcast(intent);
                                        authorizationClientActivityInteraction.activityShouldFinish(SignUpAsyncBackgroundTaskFragment.this);
                                    }
                                });
                            } else {
                                // Without forced verification a failed check still finishes
                                // sign-up, but with null username and scopes, unlike the passed
                                // and skipped paths.
                                proceedToPostSignUpTasks(null, null, signUpSignInInfoObject);
                            }
                        }
                    }
            );

        }
    }
}
