/*
 * Runs one sign-in request from a fragment that has no screen of its own and turns its outcome
 * into the next screen or an alert. onCreate takes the credentials, migration context and captcha
 * response from the arguments and starts signInAsync with this fragment as handler, so the client
 * reports back through signInStarted, signInCompleted and signInChallengeRequired. Success sends a
 * metric and moves on to the contact info check. A failure counts the attempt, shows an alert that
 * carries the exception and sends a failure metric. A challenge pushes a captcha or challenge
 * screen, or shows a three-button alert when there is nothing to offer, and the two onClick
 * methods route the buttons of these alerts.
 */
package com.intuit.spc.authorization.ui.signin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.SignInCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask;
import com.intuit.spc.authorization.migration.MigrationContext;
import com.intuit.spc.authorization.ui.AsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext;
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration;
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.FragmentExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements three callback interfaces so that one instance receives the sign-in results, the
 * clicks on standard alert buttons and the clicks on the stacked buttons of the no-option alert.
 */
public class SignInAsyncBackgroundTaskFragment extends AsyncBackgroundTaskFragment implements SignInCompletionHandler, AlertDialogFragment.OnClickListener, View.OnClickListener {

    /**
     * Argument keys for the credentials; the username is read again when the help button starts
     * account recovery.
     */
    public static final String ARG_USERNAME = "ARG_USERNAME";
    public static final String ARG_PASSWORD = "ARG_PASSWORD";
    public static final String ARG_UPDATE_PASSWORD_REQUIRED = "ARG_UPDATE_PASSWORD_REQUIRED";

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(CommonUtil.isNotFromAppKillRestore(getArguments())) //prevent double sign in when the app is restored after being killed by the system
        {
            // The migration context and captcha response are read under literal keys and passed on
            // as they are, even when absent; passing this makes the fragment the completion
            // handler.
            authorizationClientActivityInteraction.getAuthorizationClient().signInAsync(getArguments().getString(ARG_USERNAME), getArguments().getString(ARG_PASSWORD), (MigrationContext) getArguments().getParcelable("ARG_MIGRATION_CONTEXT"), getArguments().getString("intuit_captcha_response"), this);
        }
    }

    @Override
    public void signInStarted()
    {
        // show progress dialog if sign in starts
        displayProgressDialog(R.string.signing_in);
    }

    @Override
    public void signInCompleted(@NonNull final RequestAccessTokenAsyncTask.Result result)
    {
        // A callback can arrive after the fragment is detached; the whole result is then dropped,
        // with no alert, metric or navigation.
        if(CommonUtil.isFragmentNotNullAndAttached(this))
        {
            // The progress dialog is closed before any alert or navigation so the signing-in
            // spinner does not stay over what comes next.
            dismissProgressDialog();

            if(result.error != null)
            {
                // The counter goes up before the help check below, so the attempt that brings it
                // to 3 already gets the Help button: a count of 2 becomes 3, and 3 >= 3 is true.
                authorizationClientActivityInteraction.getAuthorizationClient().incrementSignInFailureCount();

                Logger.getInstance().logError(TAG + ": Unable to Sign In");
                Logger.getInstance().log(result.error);

                Bundle errorMessageArgs = new Bundle();

                String errorMessage;

                // Only a 401 from the identity server of type ACCESS_DENIED or INACTIVE_IDENTITY
                // takes this branch; any other error, including a 401 of another type or a
                // LOCKED_OUT error, gets the generic alert below.
                if(result.error instanceof IdentityServerException && ((IdentityServerException)result.error).getHttpStatusCode() == 401 && (IdentityServerException.IdentityServerErrorType.ACCESS_DENIED.equals(((IdentityServerException)result.error).getIdentityServerErrorType()) || IdentityServerException.IdentityServerErrorType.INACTIVE_IDENTITY.equals(((IdentityServerException)result.error).getIdentityServerErrorType())))
                {
                    IdentityServerException identityServerException = (IdentityServerException)result.error;
                    errorMessage = identityServerException.getLocalizedMessage();
                    errorMessageArgs.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", errorMessage);
                    errorMessageArgs.putSerializable("ARG_ALERT_EXCEPTION_OBJECT", identityServerException);

                    switch(((IdentityServerException)result.error).getIdentityServerErrorType())
                    {
                        case ACCESS_DENIED:
                            errorMessageArgs.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.mfa_user_login_blocked_dialog_title_text);
                            // A risk-profiling denial gets a single OK button; other denials get a
                            // dismiss button plus an alternate negative button, which onClick
                            // sends to the general sign-in help URL.
                            if(identityServerException.isRiskProfilingErrorAndAccessDenied()){
                                errorMessageArgs.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_ok);
                            }else {
                                errorMessageArgs.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.mfa_user_login_blocked_dialog_dismiss_button_text);
                                errorMessageArgs.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.mfa_user_login_blocked_dialog_alternate_button_text);
                            }
                            break;
                        // The negative button of this alert leads, in onClick, to the offering's
                        // inactive account help link rather than the general help URL.
                        case INACTIVE_IDENTITY:
                            errorMessageArgs.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_in_failure);
                            errorMessageArgs.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_dismiss);
                            errorMessageArgs.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.mfa_user_login_inactive_dialog_alternate_button_text);
                            break;
                    }
                }
                else
                {
                    errorMessage = result.error.getLocalizedMessage();
                    errorMessageArgs.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_in_failure);
                    errorMessageArgs.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", errorMessage);

                    // Unless reauthenticating, if signInFailureCount >= 3
                    // or the account is locked out,
                    // Add Help option
                    if (!isReauthenticateMode() && (
                            authorizationClientActivityInteraction.getAuthorizationClient().getSignInFailureCount() >= 3 ||
                                    (result.error instanceof IdentityServerException &&
                                            IdentityServerException.IdentityServerErrorType.LOCKED_OUT.equals(((IdentityServerException)result.error).getIdentityServerErrorType()))
                            )
                    ){
                        // Example: a third wrong password in normal sign-in shows OK and Sign In
                        // Help, while the same error in reauthenticate mode shows only OK; onClick
                        // compares this label resource to decide on account recovery.
                        errorMessageArgs.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.alert_sign_in_help);
                    }

                    errorMessageArgs.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_ok);
                    errorMessageArgs.putSerializable("ARG_ALERT_EXCEPTION_OBJECT", result.error);
                }

                // Passing this makes the fragment the alert's click listener; the no-option alert
                // uses the same tag.
                authorizationClientActivityInteraction.presentAlertDialog(errorMessageArgs, this, "UnableToSignInAlertDialog");

                String statusCode = null;

                // Only NetworkCommunicationException errors supply an error code; for any other
                // error, or when no status is present, ERROR_CODE is stored as null.
                if(result.error instanceof NetworkCommunicationException)
                {
                    Integer httpStatusCode = ((NetworkCommunicationException)result.error).getHttpStatusCode();

                    statusCode = httpStatusCode != null ? httpStatusCode.toString() : null;
                }

                final Map<MetricsAttributeName, String> attributes = new HashMap<>();

                attributes.put(MetricsAttributeName.SCREEN_ID, "Sign In");
                // The error domain is derived from this class's package.
                attributes.put(MetricsAttributeName.ERROR_DOMAIN, MetricsEventBroadcaster.getErrorDomain(this.getClass().getPackage()));
                attributes.put(MetricsAttributeName.ERROR_CODE, statusCode);
                attributes.put(MetricsAttributeName.ERROR_DESCRIPTION, errorMessage);
                attributes.put(MetricsAttributeName.EVENT_CATEGORY, "error");

                MetricsEventBroadcaster.broadcastEvent(
                        "sign_in_failure",
                        attributes,
                        getOfferingId(),
                        getUserIdPseudonym()
                );
            }
            else
            {
                final Map<MetricsAttributeName, String> attributes = new HashMap<>();

                attributes.put(MetricsAttributeName.SCREEN_ID, "Sign In");
                attributes.put(MetricsAttributeName.EVENT_CATEGORY, "api");

                MetricsEventBroadcaster.broadcastEvent(
                        "sign_in_success",
                        attributes,
                        getOfferingId(),
                        getUserIdPseudonym()
                );

                // Success continues to the contact info check with a copy of the granted scopes
                // and the phone country list from the arguments, which is null when that key was
                // never set.
                startCheckContactInfoStatusAsyncBackgroundTaskFragment(new ArrayList<>(result.scopes), getArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED"));
            }
        }
    }

    @Override
    public void signInChallengeRequired(@NonNull final RequestAccessTokenAsyncTask.Result result)
    {
        if(CommonUtil.isFragmentNotNullAndAttached(this))
        {
            dismissProgressDialog();
            // The captcha keys are written into the fragment's own argument bundle, which then
            // becomes the captcha configuration; a fresh bundle is made only when there are no
            // arguments.
            Bundle args = getArguments();
            if(args == null) {
                args = new Bundle();
            }

            if(result.error != null) {
                // An error here is only logged; no alert or navigation follows, and the progress
                // dialog is already gone.
                Logger.getInstance().logError("signInChallengeRequired() receives exception:" + result.error.toString());

            } else if(result.shouldDoCaptcha) {
                // Captcha takes precedence over challenge options when both are present, since the
                // branches are tested in this order.
                Logger.getInstance().logDebug("Captcha - sign in challenge required");
                args.putSerializable("captcha_flow_type", CaptchaFragment.CaptchaFlowType.SIGN_IN_CAPTCHA);
                args.putSerializable("ARG_CAPTCHA_CALLING_CONTEXT", CaptchaCallingContext.SIGN_IN);
                final CaptchaFragment fragment = CaptchaFragment.newInstance(new CaptchaConfiguration(args));
                // The captcha screen reports to this fragment's own target, not to this fragment.
                fragment.setTargetFragment(getTargetFragment(), 0);
                authorizationClientActivityInteraction.pushFragmentOntoStack(fragment, true, false);
            } else if(result.challengeOptions.size() > 0) {
                // The challenge options are handed to the orchestrator screen together with a copy
                // of the scopes and the phone country list.
                final SignInChallengeOrchestratorFragment signInChallengeOrchestratorFragment = SignInChallengeOrchestratorFragment.Companion.newInstance(
                        new SignInChallengeOrchestratorFragment.Config(
                                result.challengeOptions,
                                new ArrayList<>(result.scopes),
                                getArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED")));
                authorizationClientActivityInteraction.pushFragmentOntoStack(signInChallengeOrchestratorFragment, true, false);
            } else {
                // Reached with no error, no captcha and an empty option list. A failure broadcast
                // goes out at once, before the user picks anything from the alert.
                Intent signInLaunchIntent = new Intent("ACTION_ON_SIGN_IN_FAILURE");

                // exception
                NetworkCommunicationException networkCommunicationException = NetworkCommunicationException.createNoMFAOptionException(getActivity());
                signInLaunchIntent.putExtra("KEY_EXCEPTION", networkCommunicationException);
                authorizationClientActivityInteraction.sendLocalBroadcast(signInLaunchIntent);

                // sign in for this account has no more MFA option, display sign in again.
                Bundle errorMessageArgs = new Bundle();
                errorMessageArgs.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_in_failure);
                errorMessageArgs.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", networkCommunicationException.getLocalizedMessage());
                // The buttons of this layout are handled by onClick(View) through ids
                // stacked_button_0, 1 and 2, in the order try again, create account, contact us.
                errorMessageArgs.putInt("ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID", R.layout.alert_three_vertically_layed_out_buttons);
                errorMessageArgs.putInt("ARG_ALERT_STACKED_BUTTON0_LABEL_ID", R.string.alert_try_again);
                errorMessageArgs.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.alert_create_new_account);
                errorMessageArgs.putInt("ARG_ALERT_STACKED_BUTTON2_LABEL_ID", R.string.alert_contact_us);
                authorizationClientActivityInteraction.presentAlertDialog(errorMessageArgs, this, "UnableToSignInAlertDialog");
            }
        }
    }

    @Override
    public void backButtonClicked(@NonNull final ImageButton backButton)
    {
        // ignore
    }

    @Override
    protected void setButtonsAndLinksEnabled()
    {
        // ignore
    }

    @Override
    public void onClick(@NonNull final AlertDialogFragment alertDialogFragment, @Nullable final Bundle alertArguments, final int which)
    {
        Exception signInFailureException;

        try {
            // A stored value that is not an Exception is replaced by a generic one so that a
            // failure broadcast still goes out; an absent key yields null, which is passed on as
            // the extra.
            signInFailureException = (Exception)alertArguments.getSerializable("ARG_ALERT_EXCEPTION_OBJECT");
        } catch (final ClassCastException e) {
            signInFailureException = new Exception("Unregconized exception");
        }

        Intent signInLaunchIntent = new Intent("ACTION_ON_SIGN_IN_FAILURE");

        // exception
        signInLaunchIntent.putExtra("KEY_EXCEPTION", signInFailureException);
        // Every button, including OK and dismiss, sends the failure broadcast before any
        // navigation.
        authorizationClientActivityInteraction.sendLocalBroadcast(signInLaunchIntent);

        if(DialogInterface.BUTTON_NEGATIVE == which)
        {
            // The negative label resource picks the action: only the Sign In Help label starts
            // account recovery, while the alternate labels of the access-denied and inactive
            // alerts open a help link.
            if(R.string.alert_sign_in_help == alertArguments.getInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID"))
            {
                // the fragment may no longer be attached to a fragment manager
                try
                {
                    boolean needsFallback = true;
                    // Recovery runs on the SignInFragment found by its class-name tag in the
                    // parent manager; without it, the user is sent back to sign in with an error
                    // message. getParentFragmentManager throws IllegalStateException when
                    // detached, which is caught and logged, so the click then does nothing more.
                    SignInFragment signInFragment = (SignInFragment)getParentFragmentManager().findFragmentByTag(SignInFragment.class.getName());
                    if (signInFragment != null) {
                        needsFallback=false;
                        signInFragment.startAccountRecovery(getArguments().getString(ARG_USERNAME), (MigrationContext) getArguments().getParcelable("ARG_MIGRATION_CONTEXT"), false, false);
                    }

                    if (needsFallback) {
                        authorizationClientActivityInteraction.signInAgain(getString(R.string.sign_in_again_on_error_message), true);
                    }
                }
                catch(IllegalStateException e)
                {
                    Logger.getInstance().log(e);
                }
            }
            else
            {
                String signInHelpUrl = null;
                // Inactive identity errors use the offering's inactive account help link; every
                // other error that reaches here uses the general sign-in help URL.
                if(signInFailureException instanceof IdentityServerException && IdentityServerException.IdentityServerErrorType.INACTIVE_IDENTITY.equals(((IdentityServerException)signInFailureException).getIdentityServerErrorType()))
                {
                    signInHelpUrl = authorizationClientActivityInteraction.getAuthorizationClient().getConfigurationUtil().getInactiveAccountHelpLink(getOfferingId());
                }
                else
                {
                    signInHelpUrl = authorizationClientActivityInteraction.getAuthorizationClient().getConfigurationUtil().getSignInHelpUrl(getOfferingId());
                }
                final Uri signInHelpRequestURI = Uri.parse(signInHelpUrl);
                final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, signInHelpRequestURI);
                // The link opens through ACTION_VIEW; unlike the contact us button, this path does
                // not ask the activity to finish.
                startActivity(launchBrowser);
            }
        }
        else
        {
            // on alert ok/dismiss clicked, do nothing
        }
    }

    @Override
    public void onClick(@NonNull final View v)
    {
        // Try again pops the parent back stack before asking to sign in again, with the flag
        // false, whereas the recovery fallback passes true.
        if (v.getId() == R.id.stacked_button_0) {
            FragmentExtensions.safePopParentBackStack(this);
            authorizationClientActivityInteraction.signInAgain("no MFA option for this account", false);
        } else if (v.getId() == R.id.stacked_button_1) {
            // The activity is asked to finish before the sign-up broadcast is sent.
            authorizationClientActivityInteraction.activityShouldFinish(this);

            // send local broadcast for sign up
            Intent signUpRequestedIntent = new Intent("ACTION_ON_SIGN_UP_REQUESTED");
            authorizationClientActivityInteraction.sendLocalBroadcast(signUpRequestedIntent);

        } else if (v.getId() == R.id.stacked_button_2) {
            // Contact us opens the general sign-in help URL and then asks the activity to finish.
            Uri signInHelpRequestURI = Uri.parse(authorizationClientActivityInteraction.getAuthorizationClient().getConfigurationUtil().getSignInHelpUrl(getOfferingId()));
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, signInHelpRequestURI);
            startActivity(launchBrowser);
            authorizationClientActivityInteraction.activityShouldFinish(this);
        }
    }

    /**
     * The flow type is read from the arguments on each call; a missing value compares unequal, so
     * it counts as normal sign-in.
     */
    private boolean isReauthenticateMode() {
        return SignInConfiguration.SignInFlowType.REAUTHENTICATE.equals(getArguments().getSerializable("ARG_SIGN_IN_FLOW_TYPE"));
    }
}
