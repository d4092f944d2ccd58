/*
 * Drives sign-up and sign-in through the shared authorization client, then fetches the user's data
 * to finish either flow. Sign-up always opens the client's sign-up screen. Sign-in first checks
 * the stored authorization state and skips the screen when the user is already signed in. Results
 * from the opened screens arrive as local broadcasts at receivers that are created once and kept
 * in static fields. The success entry points request user data with callbacks that retry failed
 * requests and, on success, store the parsed model and report to the one static callback most
 * recently set. Because all state is static, starting a new flow overwrites the callback of an
 * earlier one.
 */
package ca.selviza.turbotaxuniversal.startup.task;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil;
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaMarketingUtil;
import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationActionCallback;
import ca.selviza.turbotaxuniversal.appshell.model.AuthModel;
import ca.selviza.turbotaxuniversal.appshell.servicebroker.ServiceBroker;
import ca.selviza.turbotaxuniversal.appshell.servicebroker.ServiceBrokerCallbacks;
import ca.selviza.turbotaxuniversal.appshell.servicebroker.ServiceBrokerConstants;
import ca.selviza.turbotaxuniversal.appshell.sessionmanager.WebUtils;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.PushnotificationManager;
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.di.KoinHelper;
import ca.selviza.turbotaxuniversal.logging.AppMonitorAndCrashLogger;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.startup.receivers.SignInBroadcastReceiver;
import ca.selviza.turbotaxuniversal.startup.receivers.SignUpBroadcastReceiver;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.ui.signin.SignInConfiguration;
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains authorization related logic like launching SignUp, SignIn Activity
 * as well as receiving response from launched Activity with Sign in Success, Failure and Cancel
 */

public class AuthorizationManager {
    /**
     * Log tag used by the debug log calls in this class.
     */
    public static String TAG = "AuthManager";

    /**
     * Receives every flow outcome. Each start method and setCallback replace it, and each result
     * path below calls it directly, so it must be set before a user-data response or network error
     * arrives.
     */
    private static AuthorizationActionCallback callbacks;

    /**
     * Counts user-data retries after request errors and is reset to 0 only by a success response.
     * After three failed retries it stays at 3, so a later request's first error reports failure
     * at once.
     */
    private static int retryCount;
    /**
     * Created on first use; the null checks below keep the same receiver from being registered
     * twice.
     */
    private static SignUpBroadcastReceiver mSignUpBroadcastReceiver;
    private static SignInBroadcastReceiver mSignInBroadcastReceiver;

    public static void
    setCallback(AuthorizationActionCallback callback) {
        callbacks = callback;
    }

    public static void startSignUpActivity(final Context context, int sku, AuthorizationActionCallback callback) {
        if (mSignUpBroadcastReceiver == null) {
            mSignUpBroadcastReceiver = new SignUpBroadcastReceiver();
            //intent filter to receive responses from launched SignUpActivity
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_ON_SIGN_UP_SUCCESS");
            intentFilter.addAction("ACTION_ON_SIGN_UP_BACK_BUTTON");
            intentFilter.addAction("ACTION_ON_SIGN_UP_CANCEL");
            // The sign-up receiver also handles the switch to sign-in, so it sees that transition
            // from the sign-up screen.
            intentFilter.addAction("ACTION_ON_SIGN_IN_REQUESTED");
            // Registered on the application context's LocalBroadcastManager, so only in-process
            // broadcasts reach it, and it is not tied to the passed context.
            LocalBroadcastManager.getInstance(TurboTaxUniversalApp.getInstance().getApplicationContext()).registerReceiver(mSignUpBroadcastReceiver,
                    intentFilter);
        }
        callbacks = callback;

        // Unlike sign-in, no authorization check happens first; the sign-up screen opens even if a
        // user is already signed in.
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.ABSTRACT_AUTH_STATE_START_SIGN_UP_ACTIVITY, null);
        // Cookies from any earlier web session are dropped before the new account's screen opens.
        WebUtils.clearAllCookies();

        AuthorizationClient client = TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient();
        //Setting Sku Id and Priority code
        setAuthOfferingInfo(client, sku);

        //creating sign up configuration
        SignUpConfiguration configuration = new SignUpConfiguration();
        configuration.enableOneIntuitAccountExperience(true);
        configuration.setDisplayUserName(true);

        // Holds "ca" and, only in non-production configurations with the India-number preference
        // on, also "in". The same list serves as both the default phone country codes and the
        // allowed country codes.
        final ArrayList<String> countryCodesList = new ArrayList<>();
        countryCodesList.add("ca");
        if (!Configuration.isProductionConfiguration()) {
            final boolean indiaNumberEnabled = SharedPreferencesUtil.isIndiaNumberEnabled(context);
            if (indiaNumberEnabled)
                countryCodesList.add("in");
        }

        configuration.setDefaultPhoneNumberCountryCodes(countryCodesList);

        configuration.setDisplayCancelOption(true);
        configuration.setLicenseAgreementUrl(Configuration.getAppSettingsTermsAndConditionsUrl());
        configuration.setPrivacyStatementUrl(Configuration.getAppSettingsPrivacyUrl());

        configuration.setCountryCodes(countryCodesList);

        //Starting sign up activity
        client.startAuthorizationClientActivity(context, configuration);
    }

    /**
     * Stores the callback before the asynchronous check so that the already-signed-in path can
     * report to it. The handler runs the base handler first, which saves the tokens when signed
     * in, and then picks a path.
     */
    public static void startSignInActivity(final Context context, AuthorizationActionCallback callback) {
        callbacks = callback;
        final AuthorizationClient client = TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient();

        client.checkAuthorizationAsync(new BaseCheckAuthorizationCompletionHandler() {

            @Override
            public void checkAuthorizationCompleted(final AuthorizationState authorizationState, final Map<String, String> map, final Exception e) {
                super.checkAuthorizationCompleted(authorizationState, map, e);

                if (authorizationState == AuthorizationState.SIGNED_IN) {
                    WebUtils.setAuthTokens(map, TurboTaxUniversalApp.getInstance().getApplicationContext());

                    Logger.d(Logger.Type.ALL, TAG, "Already logged in proceeding to Sign In Success");

                    // Skips the sign-in screen and fetches user data exactly as if sign-in had
                    // just succeeded.
                    onAuthorizationSignInSuccess();
                } else {
                    if (mSignInBroadcastReceiver == null) {
                        mSignInBroadcastReceiver = new SignInBroadcastReceiver();

                        //intent filter to receive responses from launched SignInActivity
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("ACTION_ON_SIGN_IN_SUCCESS");
                        intentFilter.addAction("ACTION_ON_SIGN_IN_FAILURE");
                        intentFilter.addAction("ACTION_ON_SIGN_IN_BACK_BUTTON");
                        intentFilter.addAction("ACTION_ON_SIGN_IN_CANCEL");
                        intentFilter.addAction("ACTION_ON_SIGN_UP_REQUESTED");
                        // Bailout is a separate outcome from cancel and back; all six actions go
                        // to the one sign-in receiver.
                        intentFilter.addAction("ACTION_ON_SIGN_IN_BAILOUT");
                        LocalBroadcastManager.getInstance(TurboTaxUniversalApp.getInstance().getApplicationContext()).registerReceiver(mSignInBroadcastReceiver,
                                intentFilter);
                    }

                    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.ABSTRACT_AUTH_STATE_START_SIGN_IN_ACTIVITY, StartupEvents.StartUpEventType.ENTER_BASELINE_RETURNING_USER_STATE);

                    WebUtils.clearAllCookies();
                    // Passing -1 leaves out the sku, so only the priority code is sent as offering
                    // info.
                    setAuthOfferingInfo(client, -1);

                    //creating sign in configurations
                    final ArrayList<String> countryCodesList = new ArrayList<>();
                    countryCodesList.add("ca");
                    if (!Configuration.isProductionConfiguration()) {
                        final boolean indiaNumberEnabled = SharedPreferencesUtil.isIndiaNumberEnabled(context);
                        if (indiaNumberEnabled)
                            countryCodesList.add("in");
                    }
                    SignInConfiguration configuration = new SignInConfiguration();
                    configuration.enableOneIntuitAccountExperience(true);
                    configuration.setIdentifierFirst(true);
                    configuration.setDefaultPhoneNumberCountryCodes(countryCodesList);

                    configuration.setDisplayCancelOption(true);
                    configuration.setLicenseAgreementUrl(Configuration.getAppSettingsTermsAndConditionsUrl());
                    configuration.setPrivacyStatementUrl(Configuration.getAppSettingsPrivacyUrl());

                    // This is set on the shared default client rather than on this configuration
                    // object.
                    client.setDisplayBackIcon(false);

                    //Starting sign in activity
                    client.startAuthorizationClientActivity(context, configuration);
                }
            }
        });
    }

    //Set Sku (unless -1) and priority code as offering info on the client
    private static void setAuthOfferingInfo(AuthorizationClient client, int skuId) {
        // A fresh map replaces any earlier offering info. For example, sku 42 gives sku "42" plus
        // the priority code, while -1 gives only the priority code.
        Map<String, String> offeringsInfoMap = new HashMap<>();
        if (skuId != -1)
            offeringsInfoMap.put("sku", Integer.toString(skuId));
        offeringsInfoMap.put("priorityCode", Configuration.getCSRC());
        client.setOfferingInfo(offeringsInfoMap);
    }

    /**
     * Builds a new callback set for each request. isSignIn is captured and passed on to retries,
     * so a retried request stays in the same flow.
     */
    public static ServiceBrokerCallbacks getServiceCallbacks(final boolean isSignIn) {
        return new ServiceBrokerCallbacks() {

            @Override
            public void noNetworkConnection() {
                TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_NO_NETWORK, StartupEvents.StartUpEventType.POST_STARTUP_ACTIVITY_CREATE_START);
                // Reports a network error with no retry and leaves retryCount unchanged.
                callbacks.onNetworkError();
            }

            @Override
            public void successResponse(String jsonResponse, String requestID, String requestTag, Bundle bundle) {
                handleSuccessResponse(isSignIn, jsonResponse, requestID, requestTag);
            }

            @Override
            public void errorResponse(Object result, String requestID, String requestTag) {
                try {

                    // The cast expects a VolleyError. Any other type, or any exception in this
                    // block, goes to the catch, which only records an event and calls no callback.
                    VolleyError error = (VolleyError) result;
                    // networkResponse is null when no HTTP response arrived; the code is then
                    // logged as "none" and the retry logic below still runs.
                    final String errorDetails = "errorMsg=" + error.toString() + " code=" + (error.networkResponse != null ? error.networkResponse.statusCode : "none");
                    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_VOLLEY_ERROR, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_START, errorDetails);

                    // Starting from 0, errors one to three each start a new request and the fourth
                    // consecutive error reports onUserDataError, so up to four requests are made
                    // in all.
                    if (retryCount < 3) {
                        retryCount++;
                        ServiceBroker.getInstance().getUserData(getServiceCallbacks(isSignIn), ServiceBrokerConstants.REQUEST_ID_USER_DATA, ServiceBrokerConstants.REQUEST_TAG_USER_DATA, TurboTaxUniversalApp.getInstance().getApplicationContext());
                    } else {
                        callbacks.onUserDataError();
                    }
                } catch (Exception e) {
                    final String error = "requestID=" + requestID + " requestTag=+" + requestTag;
                    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_ERROR, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_START, error);
                }
            }
        };
    }

    /**
     * Parses the response into the auth model and stores it. With a non-empty user id, it sets
     * analytics, crash-log and push identity, then reports sign-in or sign-up success. Otherwise
     * it reports a user-data error.
     */
    private static void handleSuccessResponse(final boolean isSignIn, String jsonResponse, String requestID, String requestTag) {
        final String successNoAuth = "requestID=" + requestID + "requestTag=" + requestTag;
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_SUCCESS, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_START, successNoAuth);

        // Any success response resets the retry budget, even when the body then proves unusable.
        retryCount = 0;

        Gson gson = (new GsonBuilder()).create();
        AuthModel authModel = null;
        try {
            // Malformed JSON leaves authModel null; Gson also returns null for an empty body. Both
            // cases lead to the auth-null branch.
            authModel = gson.fromJson(jsonResponse, AuthModel.class);
        } catch (JsonSyntaxException ex) {
            TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_JSON_EXCEPTION, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_SUCCESS);
        }

        // Stored before the checks, so a null or id-less model still replaces any earlier one.
        KoinHelper.INSTANCE.getAppDataModel().setAuthModel(authModel);
        if (authModel != null) {
            String authId = authModel.getUserId();
            // An empty or null user id records an event and reports a user-data error to the
            // caller; no success callback fires.
            if (!TextUtils.isEmpty(authId)) {
                final String userAuth = "get_authId=" + authId;
                TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_USER_ID, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_SUCCESS, userAuth);
                AnalyticsUtil.setUserId(authModel.getUserId());
                AnalyticsUtil.trackLogin(authModel.getUserId());

                AppMonitorAndCrashLogger.INSTANCE.sendUserData("USER_TAG", authId);
                AppMonitorAndCrashLogger.INSTANCE.sendUserData("MODEL", Build.MODEL);
                AppMonitorAndCrashLogger.INSTANCE.sendUserData("DEVICE", Build.DEVICE);

                // Only UnsupportedOperationException from push registration is caught and
                // recorded; the flow then continues to the success callback.
                try {
                    PushnotificationManager.registerUser(authId,
                            TurboTaxUniversalApp.getInstance().
                                    getApplicationContext(), StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_USER_ID);
                } catch (UnsupportedOperationException e) {
                    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.PUSH_REGISTRATION_FAILED, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_USER_ID, "exception: " + e);
                }

                // Marks the welcome experience as skipped after the first successful user-data
                // load.
                if (!SharedPreferencesUtil.isSkipWelcomeExperience(TurboTaxUniversalApp.getInstance().getApplicationContext())) {
                    SharedPreferencesUtil.skipWelcomeExperienceState(TurboTaxUniversalApp.getInstance().getApplicationContext(), true);
                }

                // Only the sign-up path sends the new-account marketing event.
                if (isSignIn) {
                    callbacks.onSignInSuccess();
                } else {
                    KochavaMarketingUtil.INSTANCE.sendNewAccoundCreationEvent(authId);
                    callbacks.onSignUpSuccess();
                }

                // Push properties are set after the success callback has run. They record the tax
                // year, whether this was sign-in, and the launch time, and are sent in one call.
                PushnotificationManager.setPushProperties(PushnotificationManager.PUSH_PROP_TAX_YEAR, TTUGeneralUtil.getCurrentYear());
                PushnotificationManager.setPushProperties(PushnotificationManager.PUSH_PROP_AUTH, isSignIn);
                PushnotificationManager.setPushProperties(PushnotificationManager.PUSH_PROP_APP_LAUNCH, new Date(System.currentTimeMillis()));
                PushnotificationManager.sendPushProperties();
            } else {
                TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_USER_ID_EMPTY, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_SUCCESS);
                callbacks.onUserDataError();
            }
        } else {
            TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_AUTH_NULL, StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_SUCCESS);
            callbacks.onUserDataError();
        }
    }

    //onAuthorizationSignInSuccess and onAuthorizationSignUpSuccess same except isSignIn flag
    public static void onAuthorizationSignInSuccess() {
        // Starts the user-data request with callbacks carrying isSignIn true. retryCount is not
        // reset here; only a success response resets it.
        ServiceBroker.getInstance().getUserData(getServiceCallbacks(true), ServiceBrokerConstants.REQUEST_ID_USER_DATA, ServiceBrokerConstants.REQUEST_TAG_USER_DATA, TurboTaxUniversalApp.getInstance().getApplicationContext());
    }

    public static void onAuthorizationSignUpSuccess() {
        // Same as sign-in success except isSignIn is false, which selects the sign-up callback and
        // the new-account event.
        ServiceBroker.getInstance().getUserData(getServiceCallbacks(false), ServiceBrokerConstants.REQUEST_ID_USER_DATA, ServiceBrokerConstants.REQUEST_TAG_USER_DATA, TurboTaxUniversalApp.getInstance().getApplicationContext());
    }

    public static AuthorizationActionCallback getAuthorizationActionCallback() {
        return callbacks;
    }

    public static void logAuthState(String fromScreen) {
        // Reads the state synchronously from the shared client and logs it by name, with the
        // calling screen as a parameter.
        AuthorizationClient client = TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient();
        AuthorizationState authState = client.getAuthorizationState();
        HashMap<String, String> params = new HashMap<>();
        params.put("Screen", fromScreen);
        params.put("authState", authState.name());
        Logger.d(Logger.Type.ALL, AuthorizationManager.TAG, "checkAuthState", params);
    }
}
