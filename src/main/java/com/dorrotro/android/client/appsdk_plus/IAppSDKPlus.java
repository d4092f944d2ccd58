package com.dorrotro.android.client.appsdk_plus;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.extension.IExtension;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public abstract class IAppSDKPlus {
    public final Context mContext;
    public final AppSdkPlusConfig mAppSdkPlusConfig;

    public List<String> mSessionKeys = null;

    /**
     * constructor requires a {@link AppSdkPlusConfig} instance for default initialization and a context for initialization of resources
     * @param config
     * @param context
     */
    public IAppSDKPlus(AppSdkPlusConfig config, Context context) {
        this.mAppSdkPlusConfig = config;
        // The application context is kept so that holding this object does not keep an Activity
        // alive.
        this.mContext = context.getApplicationContext();

        }

    // provide json standard extra key fields
    public static final String EXTRA_KEY_CLIENT_ID = "client_id";
    /**
     * Sent as the OAuth redirect_uri parameter; OidcRestClient requires it for INIT_AUTH.
     */
    public static final String EXTRA_KEY_REDIRECT_URL = "redirect_uri";
    /**
     * A space-separated list; when it is absent OidcRestClient uses "id_token token", which is the
     * implicit flow.
     */
    public static final String EXTRA_KEY_RESPONSE_TYPES = "response_types";
    public static final String EXTRA_KEY_STATE = "state";
    public static final String EXTRA_KEY_SCOPE = "scope";
    /**
     * OidcRestClient requires a nonce for INIT_AUTH and fails without one.
     */
    public static final String EXTRA_KEY_NONCE = "nonce";

    /**
     * optional extra data that can be used as input to authenticate and register operations
     * recognized values:
     * {@link #EXTRA_KEY_CORRELATION_ID} - the correlation ID
     * {@link #EXTRA_KEY_OPTIONS} - The options JSON to be used to personalize the behavior of the operation
     */
    public static final String EXTRA_KEY_CORRELATION_ID = "correlationId";
    /**
     * The value must be a JSON object string; anything else makes the request fail with FAILURE.
     */
    public static final String EXTRA_KEY_OPTIONS = "options";

    /**
     * contains list of extensions requested from the authoritative client w.r.t. the used policy
     */
    public static final String EXTRA_KEY_EXTENSIONS = "extensions";


    public void setSessionKeys(List<String> sessionKeys) {
        mSessionKeys = sessionKeys;
    }

    /**
     * Method which performs transaction confirmation.
     * @param sessionData input session data for transaction confirmation
     * @param txParams parameters required for transaction confirmation
     * @return  Instance of {@link AuthenticationData} object which includes authentication data based on the specified parameters
     */
    public abstract AuthenticationData transact(Activity activity, SessionData sessionData, String txParams, HashMap<String,String> extras);

    /**
     * Same as the four-argument form with no extras.
     */
    public AuthenticationData transact(Activity activity, SessionData sessionData, String txParams)
    {
        return transact(activity, sessionData, txParams, null);
    }

    /**
     * Method which initiates registration.
     * @param sessionData input session data for registration
     * @param extras list of extra optional parameters
     * @return {@link AuthenticationData} returns object which includes authentication data based on the specified policy
     */
    public abstract AuthenticationData register(Activity activity, SessionData sessionData, HashMap<String,String> extras);

    public AuthenticationData register(Activity activity, SessionData sessionData)
    {
        return register(activity, sessionData, null);
        }

    /**
     * Method which performs authentication.
     * @param sessionData input session data for authentication
     * @param extras extra optional parameters for authentication
     * @return  instance of {@link AuthenticationData} object which includes authentication data based on the specified policy
     */
    public abstract AuthenticationData authenticate(Activity activity, SessionData sessionData, HashMap<String,String> extras);

    public AuthenticationData authenticate(Activity activity, SessionData sessionData)
    {
        return authenticate(activity, sessionData,null);
    }

    /**
     * Returns a list of registrations
     * @param sessionData input session data
     * @param extras details provided to the server to help it format the registration data for consumption by the calling application
     * @return  array of registrations
     */
    public abstract JSONArray getRegistrations(Activity activity, SessionData sessionData, HashMap<String,String> extras);

    /**
     *  Return a list of all registrations and allow the deletion of any one of them
     * @param activity  pointer to current activity
     * @param sessionData session data
     * @param extras extra parameters which may provide details and options to be used
     */
    public abstract Fragment manageRegistrations(Activity activity, SessionData sessionData, HashMap<String,String> extras);

    public Fragment manageRegistrations(Activity activity, SessionData sessionData) {
       return manageRegistrations(activity, sessionData,null);}

    /**
     * Clear any authenticator related local information for the given application
     */
    public abstract void clearLocalRegistrations(Activity activity, String appID, String aaid);
    public void clearLocalRegistrations(Activity activity, String appID) {
        clearLocalRegistrations(activity, appID,null);}

    /**
     * Delete a given registration from the authenticator
     * @param registrationId identifier of the registration, based on the info in getRegistrations data
     * @param sessionData session data
     * @param extras details to be used in UI
     */
    public abstract void deleteRegistration(Activity activity, SessionData sessionData, String registrationId, HashMap<String,String> extras);

    /**
     * This method is used to check if user authentication can succeed
     * @param sessionData session data
     * @param extras extra details
     */
    public abstract void checkAuthPossible(Activity activity, SessionData sessionData, HashMap<String,String> extras);

    public void checkAuthPossible(Activity activity, SessionData sessionData) {
        checkAuthPossible(activity, sessionData, null);
    }

    /**
     *
     * @param context current activity
     * @param appID App ID to check
     * @param policy UAF policy JSON to check against, or null for the default policy
     */
    public abstract void checkAuthPossible(Activity context, String appID, String policy);

    public void checkAuthPossible(Activity context, String appID) {
        checkAuthPossible(context, appID, null);
    }

    /**
     * Simple method to provide transient setting of extension per client library.
     * The input should contain extension names the client should support (must/optional).
     */
    public void setExtensions(IExtensionList extensions){

        // The extensions become the shared default in AppSDKConfig, so they apply to every later
        // operation that reads that config, not only to this instance.
        JsonArray jsonArray = new Gson().toJsonTree(extensions.getExtensions(), new TypeToken<ArrayList<IExtension>>(){}.getType()).getAsJsonArray();
        //set as default clientCapabilities extensions
        AppSDKConfig.getInstance(mContext).set(AppSDKConfig.Key.defaultExtensions , jsonArray);

    }

    // sets the sendDiscoveryInfo flag of the configuration
    public void setSendDiscoveryInfo(boolean sendDiscoveryInfo) {
        // This changes the shared config object passed in, so other holders of that config see the
        // new value.
        mAppSdkPlusConfig.sendDiscoveryInfo = sendDiscoveryInfo;
    }

    /**
     * This method is used to check if user registration can be performed for the specified session data
     * @param sessionData session data
     * @param extras extra details
     */
    public abstract void checkRegPossible(Activity activity, SessionData sessionData, HashMap<String,String> extras);

    public void checkRegPossible(Activity activity, SessionData sessionData) {
        checkRegPossible(activity, sessionData, null);
    }

    /**
     * This method is used to check if transaction confirmation with the related content can be performed
     * @param sessionData session data
     * @param transactionConfirmationMessageTag tag for transaction confirmation message
     * @param extras extra details
     */
    public abstract void checkTransPossible(Activity activity, SessionData sessionData, String transactionConfirmationMessageTag, HashMap<String,String> extras);

    public void checkTransPossible(Activity activity, SessionData sessionData, String transactionConfirmationMessageTag) {
        checkTransPossible(activity, sessionData, transactionConfirmationMessageTag, null);
    }
}
