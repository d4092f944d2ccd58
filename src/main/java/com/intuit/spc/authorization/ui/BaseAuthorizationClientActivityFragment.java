package com.intuit.spc.authorization.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.intuit.iip.fido.android.FidoSuggestBiometricFragment;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym;
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil;
import com.intuit.spc.authorization.handshake.internal.security.SecureData;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataTransaction;
import com.intuit.spc.authorization.migration.MigrationContext;
import com.intuit.spc.authorization.ui.signin.SignInAsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.ui.signup.SignUpAsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.ui.welcomeback.CheckContactInfoStatusAsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.FidoUtil;
import com.intuit.spc.authorization.util.FragmentExtensions;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/*
    Base fragment all the AuthorizationClient fragments will derive from
 */
public abstract class BaseAuthorizationClientActivityFragment extends Fragment {

    /**
     * Resolves to the runtime subclass name, so each concrete fragment logs and registers under
     * its own class name rather than this base class.
     */
    protected final String TAG = getClass().getName();
    public AuthorizationClientActivityInteraction authorizationClientActivityInteraction;

    public static final String ARG_FLOW_TYPE = "ARG_FLOW_TYPE";
    public static final String ARG_NOT_FROM_APPKILL_RESTORE = "ARG_NOT_FROM_APPKILL_RESTORE";

    // arg used by the async background tasks
    public static final String ARG_COUNTRIES_LIST_PROVIDED = "ARG_COUNTRIES_LIST_PROVIDED";
    public static final String ARG_PHONE_COUNTRIES_LIST_PROVIDED = "ARG_PHONE_COUNTRIES_LIST_PROVIDED";
    public static final String ARG_USE_BROWSER = "ARG_USE_BROWSER";

    public String getTAG() {
        return TAG;
    }

    @NonNull
    protected AuthorizationClient getAuthorizationClient() {
        return authorizationClientActivityInteraction.getAuthorizationClient();
    }
    public enum EditFieldType {
        EMAIL,
        CONFIRMEMAIL,
        USERID,
        PASSWORD,
        CONFIRMPASSWORD,
        SECURITYQUESTIONANSWER,
        PHONE
    }
    public enum EditTextFieldErrorDisplayState {
        DEFAULT,
        ERROR,
        WARNING,
        PASSED
    }

    public abstract void backButtonClicked(ImageButton backButton);

    public void setAuthorizationClientActivityInteraction(AuthorizationClientActivityInteraction authorizationClientActivityInteraction) {
        this.authorizationClientActivityInteraction = authorizationClientActivityInteraction;
    }

    /**
     * Returns the error row for a field and creates it on first use. Passing a layout id always
     * inflates a new row and replaces the lookup entry, even if a row already exists for that
     * field. The new row is inserted into the view tree hidden, and the caller decides when to
     * show it.
     */
    protected LinearLayout getEditTextFieldErrorRow(TypeFacedEditText editTextControl, HashMap<TypeFacedEditText, LinearLayout> fieldToErrorLayoutLookup, View activeView, Integer... errorIconTextLayoutId) {

        // first check to see if the error layout already exists in the lookup
        LinearLayout errorIconTextLayout = fieldToErrorLayoutLookup.get(editTextControl);
        if(errorIconTextLayout == null || errorIconTextLayoutId.length != 0) {

            // error layout needs to be created, set the id to the one provided or the default icon
            // based on the flag being provided
            if(errorIconTextLayoutId.length > 0) {

                //resource id is provided so need to use a different layout for the icon/text row
                int resId = errorIconTextLayoutId[0];
                errorIconTextLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(resId, null);
            } else {

                //nothing provided so use the default
                errorIconTextLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.sign_up_error_layout, null);
            }

            // add the row to the lookup
            fieldToErrorLayoutLookup.put(editTextControl, errorIconTextLayout);

            // now add the row to the layout using the parent of the control
            LinearLayout myLayout;
            // The phone field sits one level deeper than the other fields, so its row goes into
            // the grandparent layout. This check compares against the view with that id in
            // activeView, and activeView must contain it.
            TypeFacedEditText countryCodeEditControl = activeView.findViewById(R.id.phone_edit_text);
            if(editTextControl.equals(countryCodeEditControl)) {
                myLayout = (LinearLayout)editTextControl.getParent().getParent();
            } else {
                myLayout = (LinearLayout)editTextControl.getParent();
            }

            // The child is added just beneath the TypefaceEditText control so it tucks right
            // beneath the textbox. For phone numbers the row sits inside a nested layout, so the
            // error icon/text layout is shifted further down.
            int childPosition = myLayout.indexOfChild(editTextControl);
            if (editTextControl.equals(countryCodeEditControl)) {
                // For the phone field, editTextControl is not a direct child of the grandparent,
                // so indexOfChild returns -1 and the row lands at index 2. If the nesting changes,
                // this offset has to change with it.
                childPosition += 3;
                myLayout.addView(errorIconTextLayout, childPosition);
            } else {
                // One past the field, so the row sits directly under the text box.
                childPosition++;
                myLayout.addView(errorIconTextLayout, childPosition);
            }

            //and hide by default
            errorIconTextLayout.setVisibility(View.GONE);
        }

        return errorIconTextLayout;
    }

    // Pass the interaction on to child fragments of the same base type so it is never null there
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // Only children of this base type receive the interaction, and they receive it during
        // attach, before any of their own lifecycle code can use it.
        if(childFragment instanceof BaseAuthorizationClientActivityFragment) {
            ((BaseAuthorizationClientActivityFragment) childFragment).setAuthorizationClientActivityInteraction(this.authorizationClientActivityInteraction);
        }
    }

    /**
     * helper method that appends a 'Learn More' link to the message provided and applies it to the
     * passed in TextView
     * @param message String message to be displayed prior to Learn More link
     * @param learnMoreUrl String URL to be opened when the link is fired
     * @param hostTextView TextView to update
     */
    protected void addLearnMoreLink(String message, String learnMoreUrl, TextView hostTextView) {

        //apply the link to the message
        String learnMore = "<a href=\"" +  learnMoreUrl  + "\">" +  getString(R.string.learn_more) +"</a>";
        // The message and the link are joined with a single space. Both the message and the URL go
        // into the HTML without escaping, so any markup in them is interpreted.
        String textToBeLinkified = message + " " +  learnMore;

        // apply the message string to the textView with hot link
        hostTextView.setText(HtmlCompat.fromHtml(textToBeLinkified,0));
        hostTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Requires fragment arguments. Calling this on a fragment without arguments throws a
        // NullPointerException, whereas configureLegalLinks guards against that case.
        CommonUtil.applyDefensiveURLSpan(hostTextView, authorizationClientActivityInteraction, getArguments().getBoolean(ARG_USE_BROWSER, false));
    }

    /**
     * help method that appends a generic 'Learn More' link with the "learnMore" target to the
     * passed in TextView.
     * @param hostTextView TextView to update
     */
    protected void setLearnMoreLink(TextView hostTextView) {

        // "learnMore" is a bare target, not a URL. CommonUtil.applyDefensiveURLSpan receives it
        // along with the browser flag.
        String message = "<a href=\"learnMore\">" +  getString(R.string.learn_more) + "</a>";
        hostTextView.setText(HtmlCompat.fromHtml(message,0));
        hostTextView.setMovementMethod(LinkMovementMethod.getInstance());

        CommonUtil.applyDefensiveURLSpan(hostTextView, authorizationClientActivityInteraction, getArguments().getBoolean(ARG_USE_BROWSER, false));
    }

    /**
     * Uses the default locale for formatting. An argument that doesn't match the format string
     * throws at runtime.
     */
    public  String createFormattedString(String s, Object... args) {
        return String.format(s, args);
    }

    @NonNull
    protected String getOfferingId() {
        return authorizationClientActivityInteraction.getAuthorizationClient().getOfferingId();
    }

    @Nullable
    protected String getUserIdPseudonym() {
        return UserIdPseudonym.getUserIdPseudonym(authorizationClientActivityInteraction.getAuthorizationClient());
    }


    /**
     * Starts the Account Recovery flow
     *
     * @param redirectUrl                  The redirect URL the SPC IDP should direct to if an Intuit Account is successfully recovered.
     * @param migrationOrCRISStorageFormat The format to use if storing the Intuit Account in CRIS or migrating from SPC storage to CRIS
     * @param allowUserEntry               Whether migrating users may be allowed to provide a User ID as a recovery option
     * @param allowSignUp                  Whether migrating users may be allowed to sign-up for a new Intuit Account
     */
    public void startAccountRecovery(String redirectUrl, MigrationContext migrationOrCRISStorageFormat, boolean allowUserEntry, boolean allowSignUp) {

        String accountRecoveryUrl = getAccountRecoveryUrl(redirectUrl, migrationOrCRISStorageFormat, allowUserEntry, allowSignUp);

        // call the helper that actually goes and kicks off the account recover
        startAccountRecovery(accountRecoveryUrl);
    }

    /**
     * Opens the given account recovery url in a web browser
     * @param accountRecoveryUrl String url to kickoff account recovery, should come from the SPC IDP
     */
    public void startAccountRecovery(String accountRecoveryUrl) {

        Logger.getInstance().logDebug("Account Recovery URL: " + accountRecoveryUrl);

        // Launch a Web Browser to continue the Account Recovery
        try {
            Uri uri = Uri.parse(accountRecoveryUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // No chooser is shown. With no activity able to view the URI, the toast asking the
            // user to install a browser appears instead. Other failures show a generic error and
            // are logged.
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), this.getString(R.string.install_web_browser), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(getActivity(), this.getString(R.string.error_opening_account_recovery_url), Toast.LENGTH_LONG).show();
            Logger.getInstance(TAG).log(e);
        }
    }

    /*
        Retrieves the account recovery URL for the SPC IDP
     */
    public String getAccountRecoveryUrl(String redirectUrl, MigrationContext migrationOrCRISStorageFormat, boolean allowUserEntry, boolean allowSignUp) {
        ConfigurationUtil configurationUtil = this.authorizationClientActivityInteraction.getAuthorizationClient().getConfigurationUtil();
        SecureData secureData = this.authorizationClientActivityInteraction.getAuthorizationClient().getSecureData();

        String offeringId = getOfferingId();

        // Collect the data needed to authenticate a migrating user in the SPC IDP
        String encodedRedirectUri= null;
        String clientId = null;
        String stateToken = null;
        String namespaceId = null;

        try {
            // Any failure in this block leaves the remaining values null, and the URL is still
            // built from those nulls. Fields after the failing step are also left null.
            encodedRedirectUri = URLEncoder.encode(redirectUrl, "utf-8");

            Pair<String, String> stateAndClient = secureData.transactionBlocking(new Function1<SecureDataTransaction, Pair<String, String>>() {
                @Override
                public Pair<String, String> invoke(SecureDataTransaction secureDataTransaction) {
                    // The pair is ordered (clientId, sessionId), and the session id is used as the
                    // state token.
                    return new Pair<>(secureDataTransaction.getClientId(), secureDataTransaction.getSessionId());
                }
            });
            clientId = stateAndClient.getFirst();
            stateToken = stateAndClient.getSecond();

            namespaceId = this.authorizationClientActivityInteraction.getAuthorizationClient().getNamespaceId();

        } catch (Exception e) {
            Logger.getInstance().logError("Exception getting params for getAccountRecoverUrl: "+e);
        }

        String url;
        // The two null arguments and the false flag are fixed for this flow. Only the
        // allowUserEntry and allowSignUp values vary per call.
        url = configurationUtil.getAccountRecoveryUrl(offeringId, encodedRedirectUri, migrationOrCRISStorageFormat, namespaceId, clientId, stateToken, null, null, false, allowUserEntry, allowSignUp);

        // add in the supported language
        Locale userLanguage = Locale.getDefault();
        String language = userLanguage.toString();

        if (language != null) {
            // Turns the Java locale form into a hyphenated lowercase tag, for example en_US
            // becomes en-us. Locale.toString never returns null, so the null check is always true.
            language = language.replace("_","-").toLowerCase();
        }
        // Assumes the configured URL already has a query string, because the locale is appended
        // with "&".
        url = url + "&locale=" + language;

        return url;
    }


    /**
     * Starts the SignInAsyncBackgroundTaskFragment.
     */
    protected void startSignInAsyncBackgroundTaskFragment(@Nullable Bundle signInBundle, Fragment targetFragment) {
        // Any earlier task with the same tag is removed first, so that only one sign-in worker is
        // ever attached to the fragment manager.
        removeOldAsyncFragment(SignInAsyncBackgroundTaskFragment.class.getName());
        // create and kick of the workers to fulfill the request, results are returned to the target fragment
        SignInAsyncBackgroundTaskFragment signInAsyncBackgroundTaskFragment = new SignInAsyncBackgroundTaskFragment();

        if (signInBundle == null) {
            signInBundle = new Bundle();
        }

        // Tells the task that it was started fresh. A task restored after the app was killed won't
        // carry this flag.
        signInBundle.putBoolean(ARG_NOT_FROM_APPKILL_RESTORE, true);

        // Request code 0. Results are delivered back to targetFragment.
        signInAsyncBackgroundTaskFragment.setTargetFragment(targetFragment, 0);
        signInAsyncBackgroundTaskFragment.setArguments(signInBundle);

        executeAsyncTaskFragment(signInAsyncBackgroundTaskFragment);
    }


    /**
     * Starts the SignUpAsyncBackgroundTaskFragment.
     */
    protected void startSignUpAsyncBackgroundTaskFragment(@Nullable Bundle signUpBundle, Fragment targetFragment) {

        removeOldAsyncFragment(SignUpAsyncBackgroundTaskFragment.class.getName());

        if (signUpBundle == null) {
            signUpBundle = new Bundle();
        }

        // Same fresh-start marker as the sign-in path.
        signUpBundle.putBoolean(ARG_NOT_FROM_APPKILL_RESTORE, true);

        // create and kick of the workers to fulfill the request, results are returned to the target fragment
        SignUpAsyncBackgroundTaskFragment signUpAsyncTaskFragment = new SignUpAsyncBackgroundTaskFragment();
        signUpAsyncTaskFragment.setTargetFragment(targetFragment, 0);
        signUpAsyncTaskFragment.setArguments(signUpBundle);

        executeAsyncTaskFragment(signUpAsyncTaskFragment);
    }


    // Helper for screens with back button that updates the margin for dynamically size the backbutton and minimize the vertical space effected
    protected void updateMarginForBackButton(ViewGroup layoutContainer) {

        try {
            if (getAuthorizationClient().shouldDisplayBackIcon()) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
                View backButton = authorizationClientActivityInteraction.getBackButtonView();
                // Measuring with 0,0 (unspecified) yields the wrap_content size even before layout
                // has run.
                backButton.measure(0, 0); //must call measure or the width and height get stuck when set to "wrap_content"

                // Pulls the container up by the back button's height. Each call subtracts again,
                // so calling this twice on the same container doubles the shift.
                layoutParams.topMargin -= backButton.getMeasuredHeight();
                layoutContainer.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            Logger.getInstance().log(e);
        }
    }

    /**
     * helper that kicks off the biometric registration fragment
     */
    void startFingerprintRegistrationFragment() {

        FidoSuggestBiometricFragment fidoBiometricfragment = FidoSuggestBiometricFragment.newInstance();
        authorizationClientActivityInteraction.pushFragmentOntoStack(fidoBiometricfragment, false, false);
    }


    /**
     * Starts the CheckContactInfoStatusAsyncBackgroundTaskFragment.
     *
     * @param scopes - list of scopes user will request
     * @param phoneCountries - list of world wide countries to allow phone number input for
     */
    protected void startCheckContactInfoStatusAsyncBackgroundTaskFragment(ArrayList<String> scopes, ArrayList<String> phoneCountries) {

        removeOldAsyncFragment(CheckContactInfoStatusAsyncBackgroundTaskFragment.class.getName());

        Bundle checkContactStatusArgs = new Bundle();
        checkContactStatusArgs.putBoolean(ARG_NOT_FROM_APPKILL_RESTORE, true);

        if (scopes != null) {
            // This key is a literal string, unlike the other argument keys, so it must match
            // whatever the task reads.
            checkContactStatusArgs.putStringArrayList("ARG_SCOPES", scopes);
        }

        if (phoneCountries != null) {
            checkContactStatusArgs.putStringArrayList(ARG_PHONE_COUNTRIES_LIST_PROVIDED, phoneCountries);
        }

        // create and kick off the workers to fulfill the request
        CheckContactInfoStatusAsyncBackgroundTaskFragment checkContactInfoStatusAsyncBackgroundTaskFragment = new CheckContactInfoStatusAsyncBackgroundTaskFragment();
        checkContactInfoStatusAsyncBackgroundTaskFragment.setArguments(checkContactStatusArgs);

        executeAsyncTaskFragment(checkContactInfoStatusAsyncBackgroundTaskFragment);
    }


    /**
     * Starts an AsyncBackgroundTaskFragment attached to either the current or targeted Fragment manager.
     */
    protected void executeAsyncTaskFragment(AsyncBackgroundTaskFragment newFragment) {

        try {
            // getParentFragmentManager throws when the fragment is detached. In that case the
            // target fragment's manager is used, and that requires a target to have been set. The
            // contact info task never sets a target.
            FragmentManager fragmentManager = null;
            try {
                fragmentManager = getParentFragmentManager();
            }
            catch (IllegalStateException e) {
                Logger.getInstance().log(e);
            }

            if (fragmentManager == null) {
                fragmentManager = newFragment.getTargetFragment().getParentFragmentManager();
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(newFragment, newFragment.getClass().getName());
            try {
                fragmentTransaction.commit();
            }catch (IllegalStateException ex) {

                // The commit is retried with state loss only for the save-state error, or always
                // for the contact info task. All other IllegalStateExceptions are rethrown.
                if("Can not perform this action after onSaveInstanceState".equalsIgnoreCase(ex.getMessage()) || newFragment instanceof CheckContactInfoStatusAsyncBackgroundTaskFragment) {

                    //Workaround to force start the async task without checking if the activity is in a state to commit fragments.
                    //    Allowing state loss means that context may be lost.
                    FragmentTransaction workaroundFragmentTransaction = fragmentManager.beginTransaction().add(newFragment, newFragment.getClass().getName());

                    Logger.getInstance().logWarn("fragmentTransaction.commit() failed for "+newFragment.getClass().getName()+"; attempting to use commitAllowingStateLoss()");
                    workaroundFragmentTransaction.commitAllowingStateLoss();
                }
                else {
                    // rethrow the exception
                    Logger.getInstance().logError(ex.toString());
                    throw ex;
                }
            }
        } catch (Throwable t) {

            //if exception is not rethrown it will attempt to continue using an unusable state.
            Logger.getInstance().logWarn(TAG + ": "+t.toString());
            // Every failure, including the rethrown one, ends up here and the whole flow bails
            // out.
            authorizationClientActivityInteraction.bailout();
        }
    }

    protected void broadcastEventWithAttributes(String elementIdValue){
        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        // The screen id is fixed, so every event from any subclass is reported as "Security
        // Challenge".
        attributes.put(MetricsAttributeName.SCREEN_ID, "Security Challenge");
        attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
        attributes.put(MetricsAttributeName.UI_ELEMENT_ID,elementIdValue );

        MetricsEventBroadcaster.broadcastEvent("click", attributes,getOfferingId(), getUserIdPseudonym());
    }

    protected void dismissKeyboardAndGoBack() {
        authorizationClientActivityInteraction.dismissKeyboard();

        // The keyboard is always dismissed, but the back stack is popped only while the fragment
        // is attached to an activity.
        if (getActivity() != null && isAdded()) {
            FragmentExtensions.safePopParentBackStack(this);
        }
    }

    protected void removeOldAsyncFragment(String fragmentTag) {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            if (fragmentTag != null) {
                AsyncBackgroundTaskFragment oldfragment = (AsyncBackgroundTaskFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (oldfragment != null) {
                    try {
                        // The removal is committed and then executed at once, so the old tag is
                        // gone before a new fragment with the same tag is added.
                        fragmentManager.beginTransaction().remove(oldfragment).commit();
                        fragmentManager.executePendingTransactions();
                        Logger.getInstance().logInfo("removed pre-existed " + fragmentTag);
                    } catch (IllegalStateException e) {
                        Logger.getInstance().logWarn("Failed to remove old async fragment - "+fragmentTag);
                    }
                }
            }
        } catch (IllegalStateException e) {
            Logger.getInstance().log(e);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean isTargetFragmentNotNullAndAttached() {
        return CommonUtil.isFragmentNotNullAndAttached(getTargetFragment());
    }

    protected void configureLegalLinks(TextView legalTxt, TextView lastUpdatedPolicyTxt, String legalStr) {
        configureLegalLinks(legalTxt, lastUpdatedPolicyTxt, false, legalStr);
    }

    protected void configureLegalLinks(TextView legalTxt, TextView lastUpdatedPolicyTxt, boolean removeLastUpdatedView, String legalStr) {
        String licenseUrl = authorizationClientActivityInteraction.getLicenseUrl();
        // Falls back to the configuration util when the interaction provides no privacy statement url
        String privacyStatementUrl = authorizationClientActivityInteraction.getPrivacyUrl();

        // When the interaction provides no privacy URL, the configured privacy statement URL is
        // used instead.
        if (privacyStatementUrl == null) {
            privacyStatementUrl = getAuthorizationClient().getConfigurationUtil().getPrivacyStatementUrl();
        }

        if (removeLastUpdatedView) {
            lastUpdatedPolicyTxt.setVisibility(View.GONE);
        } else {
            Date today = Calendar.getInstance().getTime();
            Calendar policyChangedDayCal = Calendar.getInstance();
            // Fixed policy change date at local midnight. Calendar.set leaves the milliseconds as
            // they were at getInstance time.
            policyChangedDayCal.set(2020, Calendar.DECEMBER, 3, 0, 0, 0);
            Date policyChangedDay = policyChangedDayCal.getTime();
            Calendar policyChangedDayPlusThirtyCal = Calendar.getInstance();
            policyChangedDayPlusThirtyCal.set(2020, Calendar.DECEMBER, 3, 0, 0, 0);
            // The notice is visible from the change date through 30 days after it, inclusive of
            // both bounds.
            policyChangedDayPlusThirtyCal.add(Calendar.DATE, 30);
            Date policyChangedDayPlusThirty = policyChangedDayPlusThirtyCal.getTime();

            // hide lastUpdatedPolicyTxt outside the 30 days after the policy change
            if (today.before(policyChangedDay) || today.after(policyChangedDayPlusThirty)){
                lastUpdatedPolicyTxt.setVisibility(View.GONE);
            } else {
                String dateString = DateFormat
                        .getDateInstance(DateFormat.LONG, Locale.getDefault()).format(policyChangedDay);
                lastUpdatedPolicyTxt.setText(getString(R.string.license_privacy_updated_on,
                        dateString));
                lastUpdatedPolicyTxt.setVisibility(View.VISIBLE);
            }
        }

        String licenseAgreementStr = "<a href=\"" +  licenseUrl  + "\">" +  getString(R.string.license_agreement) + "</a>";
        String privacyStatementStr = "<a href=\"" +  privacyStatementUrl  + "\">" +  getString(R.string.privacy_statement_global) + "</a>";

        // legalStr needs two %s placeholders: the first is filled with the license link and the
        // second with the privacy link.
        String legal = String.format(legalStr, licenseAgreementStr, privacyStatementStr);
        legalTxt.setText(HtmlCompat.fromHtml(legal, HtmlCompat.FROM_HTML_MODE_COMPACT));
        legalTxt.setMovementMethod(LinkMovementMethod.getInstance());

        Bundle arguments = getArguments();
        // Unlike the learn-more helpers, missing arguments are treated as false here.
        boolean useBrowser = arguments != null && arguments.getBoolean(ARG_USE_BROWSER, false);
        CommonUtil.applyDefensiveURLSpan(legalTxt, authorizationClientActivityInteraction, useBrowser);

    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 10dp at density 1.5 gives 15.5 before the
        // cast, so 15 px.
        return (int)((float)dp * density + 0.5F);
    }

    protected String getAppNameFromInfo() {
        CharSequence result;
        try {
            Context context = getActivity();
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                result = applicationInfo.loadLabel(packageManager);
            } else {
                // With no activity attached, the default product name resource is returned.
                // getString itself also needs an attached fragment.
                return getString(R.string.default_product_name);
            }
        } catch (Exception e) {
            Logger.getInstance().logError("Exception trying to get the app name from the ApplicationInfo: " + e.toString());
            return getString(R.string.default_product_name);
        }

        return result.toString();
    }

    protected void configureLegacyLogo(int resourceId, View btnBack, ImageView header_logo) {
        header_logo.setImageResource(resourceId); //set logo
        header_logo.setVisibility(View.VISIBLE);
        if (getAuthorizationClient().shouldDisplayBackIcon()) {
            if (btnBack != null) {
                RelativeLayout.LayoutParams backButtonLayout = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
                int topMargin = 0;
                backButtonLayout.topMargin = topMargin;
                btnBack.setLayoutParams(backButtonLayout);
            }
        }
    }

    protected void proceedToPostSignUpTasks(String authCode, Collection<String> scopes, SignUpSignInInfoObject signUpInfo) {

        // The sign-up flow type is passed in so the biometric prompt decision can vary by how the
        // user signed up.
        if (FidoUtil.INSTANCE.shouldPromptForFidoBiometricRegistration(authorizationClientActivityInteraction.getAuthorizationClient(), signUpInfo.getSignUpFlowType())) {
            FidoSuggestBiometricFragment fidoBiometricfragment = FidoSuggestBiometricFragment.newInstance(BaseFlowConfiguration.FlowType.SIGN_UP, signUpInfo);
            authorizationClientActivityInteraction.pushFragmentOntoStack(fidoBiometricfragment, false, false);
        } else {
            CommonUtil.proceedToSignedUp(authCode, scopes, signUpInfo, authorizationClientActivityInteraction, this);
        }
    }

    protected void proceedToPostSignInTasks(String authCode, Collection<String> scopes) {

        if (FidoUtil.INSTANCE.shouldPromptForFidoBiometricRegistration(authorizationClientActivityInteraction.getAuthorizationClient())) {
            startFingerprintRegistrationFragment();
        } else {
            CommonUtil.proceedToSignedIn(authCode, scopes, authorizationClientActivityInteraction, this);
        }
    }

    protected String getApplicationDisplayName() {
        try {
            // Falls back to the default name when the host is not an AuthorizationClientActivity
            // or the fragment is not attached.
            return ((AuthorizationClientActivity) requireActivity()).getApplicationDisplayName();
        } catch (Exception ex) {
            return getString(R.string.default_product_name);
        }
    }

}
