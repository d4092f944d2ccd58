/*
 * Decides, right after sign-in, whether the user must see the Welcome Back screen to fix contact
 * details, or can go straight on to the post-sign-in tasks. onCreate either skips the check when
 * the target AAL is below 25, or starts an async contact-info request that reports back to this
 * fragment through its completion-handler methods. On success the fragment applies any forced
 * flags from the testing configuration and saves the returned user info. It then records a metric
 * and either pushes a WelcomeBackFragment with every flag and field as arguments, or calls
 * proceedToPostSignInTasks. On failure it records an error metric and still proceeds, with a null
 * username.
 */
package com.intuit.spc.authorization.ui.welcomeback;

import android.os.Bundle;
import android.widget.ImageButton;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.TestingConfiguration;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.CheckContactInfoStatusCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.http.requests.CheckContactInfoStatusKt;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataHelperKt;
import com.intuit.spc.authorization.ui.AsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CheckContactInfoStatusAsyncBackgroundTaskFragment extends AsyncBackgroundTaskFragment
    implements CheckContactInfoStatusCompletionHandler {

    /**
     * Region codes for which a phone-verification-only result still shows Welcome Back; the check
     * compares them against the region that libphonenumber returns, so an empty region never
     * matches.
     */
    private ArrayList<String> smsCountries = new ArrayList<>(Arrays.asList("US", "CA", "GB", "BR", "SG", "AU", "IN", "FR"));

    public static final String ARG_SCOPES = "ARG_SCOPES";

    @Override
    protected void setButtonsAndLinksEnabled() {
        // prevent buttons from being disabled when they don't exist...
    }
        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Work starts only when CommonUtil.isNotFromAppKillRestore accepts the arguments;
        // otherwise onCreate does nothing beyond the superclass.
        if (CommonUtil.isNotFromAppKillRestore(getArguments())) {
            AuthorizationClient client = authorizationClientActivityInteraction.getAuthorizationClient();

            Integer targetAal = client.getTargetAAL();
            // A null target AAL takes the network path; for example 20 proceeds at once, while 25
            // or higher starts the contact-info check.
            if (targetAal != null && targetAal < 25) {
                proceedToPostSignInTasks(client.getUsername(), getArguments().getStringArrayList(ARG_SCOPES));
            } else {
                // The result arrives later in onCheckContactInfoStatusCompleted or
                // onCheckContactInfoStatusFailed on this same fragment.
                CheckContactInfoStatusKt.checkContactInfoStatusAsync(client.getHttpClient(), this);
            }
        }
    }

    @Override
    public void backButtonClicked(ImageButton backButton) {
        // don't do anything since we don't display a back button
    }

    //region CheckContactInfoStatusCompletionHandler methods

    @Override
    public void onCheckContactInfoStatusCompleted(boolean isEmailUpdateRequired, boolean isPhoneUpdateRequired, boolean isPhoneVerificationRequired, boolean isFullnameUpdateRequired, String email, String username, String firstname, String lastname, String phone) {
        // The callback can arrive after the fragment is gone; returning here keeps getArguments
        // and the activity interaction from being used on a detached fragment.
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return;
        }

        AuthorizationClient authorizationClient = authorizationClientActivityInteraction.getAuthorizationClient();
        if (authorizationClient != null) {
            // Testing flags can only force an update to true; they never clear one that the server
            // requested.
            TestingConfiguration testingConfiguration = authorizationClient.getTestingConfiguration();
            if (testingConfiguration != null) {
                if (testingConfiguration.getForceFullNameUpdate()) {
                    Logger.getInstance().logDebug("Forcing fullNameUpdate");
                    isFullnameUpdateRequired = true;
                }
                if (testingConfiguration.getForcePhoneUpdate()) {
                    Logger.getInstance().logDebug("Forcing phoneUpdate");
                    isPhoneUpdateRequired = true;
                }
                if (testingConfiguration.getForceEmailUpdate()) {
                    Logger.getInstance().logDebug("Forcing emailUpdate");
                    isEmailUpdateRequired = true;
                }
            }

            // The phone is saved as received, before the "+1" prefix below is added, so the stored
            // value and the one passed to Welcome Back can differ.
            SecureDataHelperKt.saveUserInfoAsync(authorizationClient.getSecureData(), email, firstname, lastname, phone);
        }

        dismissProgressDialog();

        Map<MetricsAttributeName, String> eventMetadata = new HashMap<>();
        eventMetadata.put(MetricsAttributeName.SCREEN_ID, "contact_info_success");
        eventMetadata.put(MetricsAttributeName.EVENT_CATEGORY, "api");
        MetricsEventBroadcaster.broadcastEvent("contact_info_success", eventMetadata, getOfferingId(), getUserIdPseudonym());

        // a phone number without a country code gets a '+1' attached to it before it is parsed
        if (phone != null && !phone.isEmpty() && !phone.contains("+")) {
            // For example "555 0100" becomes "+1 555 0100", which then parses with a US region; a
            // number that already holds '+' keeps its own country code.
            phone = "+1 " + phone;
        }

        // should we show the Welcome Back screen?
        boolean showWelcomeBack = isEmailUpdateRequired || isPhoneUpdateRequired
            || isPhoneVerificationRequired || isFullnameUpdateRequired;

        // Welcome Back can be suppressed in only one case: phone verification is required, no
        // phone or email update is, and a phone is present. When that holds, a pending full-name
        // update is dropped along with it.
        if (showWelcomeBack) {
            // if phone verification is required and email and phone are already set, see if we need to display the welcome back screen
            if (isPhoneVerificationRequired && !isPhoneUpdateRequired && !isEmailUpdateRequired && phone != null) {
                String isoCode = "";

                // use Google libphonenumber library for phone number handling
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    // The "US" default region matters only for a number without '+'. A parse
                    // failure is logged and leaves isoCode as "", which is not in smsCountries, so
                    // the screen is skipped.
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, "US");
                    isoCode = phoneUtil.getRegionCodeForNumber(phoneNumber);
                } catch (NumberParseException e) {
                    Logger.getInstance().log(e);
                }

                if (!smsCountries.contains(isoCode)) {
                    showWelcomeBack = false;
                }
            }
        }

        if (showWelcomeBack) {
            // display the Welcome Back screen and have the user resolve the required issues
            WelcomeBackFragment fragment = new WelcomeBackFragment();
            // Apart from ARG_SCOPES, the keys are literal strings; the phone-country list and the
            // scopes are copied straight from this fragment's own arguments.
            Bundle args = new Bundle();
            args.putBoolean("ARG_EMAIL_UPDATE_REQUIRED", isEmailUpdateRequired);
            args.putBoolean("ARG_PHONE_UPDATE_REQUIRED", isPhoneUpdateRequired);
            args.putBoolean("ARG_PHONE_VERIFICATION_REQUIRED", isPhoneVerificationRequired);
            args.putBoolean("ARG_FULLNAME_UPDATE_REQUIRED", isFullnameUpdateRequired);
            args.putString("ARG_EMAIL", email);
            args.putString("ARG_USERNAME", username);
            args.putString("ARG_FIRSTNAME", firstname);
            args.putString("ARG_LASTNAME", lastname);
            args.putString("ARG_PHONE", phone);
            args.putStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED", getArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED"));
            args.putStringArrayList(ARG_SCOPES, getArguments().getStringArrayList(ARG_SCOPES));
            fragment.setArguments(args);
            authorizationClientActivityInteraction.pushFragmentOntoStack(fragment, true, false);
        } else {
            // The username here comes from the server response, not from the client.
            proceedToPostSignInTasks(username, getArguments().getStringArrayList(ARG_SCOPES));
        }

    }

    @Override
    public void onCheckContactInfoStatusFailed(Exception e) {
        // Same detached-fragment guard as the success path, for the same reason.
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return;
        }

        dismissProgressDialog();
        Logger.getInstance().logError("Exception checking contact info status: " + e.getLocalizedMessage());

        Map<MetricsAttributeName, String> eventMetadata = new HashMap<>();
        eventMetadata.put(MetricsAttributeName.SCREEN_ID, "contact_info_failure");
        // The error domain is derived from this class's package.
        eventMetadata.put(MetricsAttributeName.ERROR_DOMAIN, MetricsEventBroadcaster.getErrorDomain(this.getClass().getPackage()));
        eventMetadata.put(MetricsAttributeName.EVENT_CATEGORY, "error");
        MetricsEventBroadcaster.broadcastEvent("contact_info_failure", eventMetadata, getOfferingId(), getUserIdPseudonym());

        // A failed check does not block sign-in: the flow continues with a null username and the
        // original scopes.
        proceedToPostSignInTasks(null, getArguments().getStringArrayList(ARG_SCOPES));
    }

    //endregion
}
