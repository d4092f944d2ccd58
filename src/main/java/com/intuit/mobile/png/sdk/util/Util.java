/*
 * Static helpers for a push-notification client. They store client state in the app's default
 * shared preferences, build the JSON bodies for register, unregister, token refresh, push-opened
 * status and group user removal, and choose the request URL and headers. The builders take device
 * fields from DeviceMetadata. For registration, those fields are merged into a process-wide
 * custom-property map filled by setCustomProps, so setCustomProps must run before getRegisterJSON
 * for the properties to be sent. getTokenRefreshJSON compares against the token saved by
 * setCurrentToken, so saving the new token first makes the refresh payload null.
 */
package com.intuit.mobile.png.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intuit.mobile.png.sdk.callback.PushCallback;
import com.intuit.mobile.png.sdk.cbo.PushEnvironment;
import com.intuit.mobile.png.sdk.cbo.PushInstallation;
import com.intuit.mobile.png.sdk.cbo.PushRegister;
import com.intuit.mobile.png.sdk.cbo.PushRemoveUsersFromGroup;
import com.intuit.mobile.png.sdk.cbo.PushUnregister;
import com.intuit.mobile.png.sdk.cbo.internal.PushClientError;
import com.intuit.mobile.png.sdk.cbo.internal.Register;
import com.intuit.mobile.png.sdk.cbo.internal.TokenRefresh;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Util {

    private static final String TAG = "PNG_" + Util.class.getSimpleName();

    private static final String E2E_HOST = "https://push-e2e.example";
    private static final String QA_HOST = "https://push-qa.example";
    private static final String PROD_HOST = "https://push.example";

    /**
     * Shared Gson used for every payload built here and for getObject; Date fields use this
     * pattern, with milliseconds and a numeric zone offset.
     */
    public static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

    /**
     * Process-wide extra registration metadata, filled by setCustomProps and emptied only by
     * clearCustomProps.
     */
    private static final Map<String, Object> customProps = new HashMap<String, Object>();

    /**
     * Null, empty and whitespace-only strings all count as missing, e.g. "  " gives true; most
     * checks in this class rely on that.
     */
    public static boolean isNull(String input) {
        return (input == null || input.trim().length() == 0);
    }

    public static boolean isNotNull(String input) {
        return (input != null && input.trim().length() > 0);
    }

    /**
     * Maps the JSON string stored under key onto clazz. An absent key gives null, but JSON that
     * Gson cannot map raises IllegalArgumentException, so callers must expect that exception
     * rather than a null.
     */
    public static <T> T getObject(SharedPreferences sharedPreferences, String key, Class<T> clazz) {
        String json = sharedPreferences.getString(key, null);

        if (json == null) {
            return null;
        }

        T exemplar = null;

        try {
            exemplar = GSON.fromJson(json, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException("Object stored with key " + key + " is instance of other class");
        }
        return exemplar;
    }

    /**
     * Builds the token refresh payload, or returns null when the token has not changed.
     */
    public static JSONObject getTokenRefreshJSON(String newToken, Context context) {

        final String oldToken = Util.getCurrentToken(context);

        JSONObject json = null;

        try {

            // With no stored token yet there is no old token to report, so json stays null and
            // nothing is built; a blank new token does the same.
            if (!Util.isNull(newToken) && !Util.isNull(oldToken)) {
                // Equal tokens also give null. For example, stored "abc" and new "abc" give null,
                // while stored "abc" and new "xyz" give a payload with old abc and new xyz.
                if (!oldToken.equals(newToken)) {
                    TokenRefresh tokenRefresh = new TokenRefresh();

                    tokenRefresh.setNewDeviceToken(newToken);
                    tokenRefresh.setOldDeviceToken(oldToken);
                    tokenRefresh.setTimestamp(System.currentTimeMillis());
                    tokenRefresh.setDeviceType("AndroidGCM");
                    tokenRefresh.setMetadata(DeviceMetadata.getInstance(context).getDeviceMap());

                    // Converts through Gson text to get an org.json object; any failure here or
                    // above is logged and null is returned.
                    json = new JSONObject(GSON.toJson(tokenRefresh));
                }
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Error constructing JSON payload for token refresh: ", ex);
        }
        return json;
    }

    public static JSONObject getRegisterJSON(PushRegister pushRegister, String token, Context context) {
        // Unlike the token-refresh builder, a failure yields an empty JSONObject rather than null,
        // because json is replaced only by the last step of the try.
        JSONObject json = new JSONObject();

        Map<String, Object> metaDataMap;

        try {
            Register register = new Register();

            // A null pushRegister still yields a body carrying only the token and metadata.
            if (pushRegister != null) {
                if (!Util.isNull(pushRegister.getUserId())) {
                    register.setUserId(pushRegister.getUserId());
                }

                if (pushRegister.getUserType() != null) {
                    register.setUserType(pushRegister.getUserType().value());
                }

                if (pushRegister.isGroupAdded()) {
                    register.setGroups(pushRegister.getGroups());
                }
            }

            if (!Util.isNull(token)) {
                register.setGcmRegistrationId(token);
            }

            if (pushRegister != null && !Util.isNull(pushRegister.getDeviceId())) {
                register.setDeviceId(pushRegister.getDeviceId());
            }

            metaDataMap = DeviceMetadata.getInstance(context).getDeviceMap();

            // When custom props exist, device metadata is merged into the shared customProps map
            // itself. Device keys such as model or locale overwrite a custom prop of the same name
            // and stay in customProps for later registrations until clearCustomProps.
            if (isCustomPropsAvailable()) {
                customProps.putAll(metaDataMap);
                register.setMetadata(customProps);
            } else {
                register.setMetadata(metaDataMap);
            }

            json = new JSONObject(GSON.toJson(register));
        } catch (Exception ex) {
            LogUtil.e(TAG, "Error constructing JSON payload: ", ex);
        }
        return json;
    }

    public static JSONObject getUnregisterJSON(PushUnregister unregister) {
        // A null unregister throws inside the try, so it is logged and an empty object is
        // returned; each list is sent only when its added-flag is true.
        JSONObject json = new JSONObject();

        try {
            if (unregister.isUserAdded()) {
                json.put("users", new JSONArray(unregister.getUsers()));
            }

            if (unregister.isRegistrationTokenAdded()) {
                json.put("gcmRegistrationIds", new JSONArray(unregister.getRegistrationTokens()));
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Error constructing JSON payload: ", ex);
        }
        return json;
    }

    /**
     * Copies each non-null bundle extra in its string form, then writes four fixed keys last, so
     * they overwrite extras with the same names; e.g. an extra status=X is sent as PUSHOPENED.
     */
    public static JSONObject getPushStatus(Bundle bundle, String deviceToken) {
        JSONObject json = new JSONObject();
        try {
            if (bundle != null) {
                Set<String> bundleKey = bundle.keySet();

                for (String key : bundleKey) {
                    if (bundle.get(key) != null) {
                        json.put(key, bundle.get(key).toString());
                    }
                }
            }

            json.put("deviceType", "AndroidGCM");
            json.put("timestamp", System.currentTimeMillis());
            // With org.json, putting a null value removes the key, so a null deviceToken leaves
            // the field out instead of sending null.
            json.put("deviceToken", deviceToken);
            json.put("status", "PUSHOPENED");

        } catch (Exception e) {
            LogUtil.e(TAG, "Error constructing JSON payload for push status: ", e);
        }
        return json;
    }

    /**
     * Like getUnregisterJSON, a null input is logged and yields an empty object; destinationGroup
     * is included only when it is non-blank.
     */
    public static JSONObject getRemoveUsersJSON(PushRemoveUsersFromGroup removeUsersFromGroup) {
        JSONObject json = new JSONObject();

        try {
            if (removeUsersFromGroup.isUserAdded()) {
                json.put("users", new JSONArray(removeUsersFromGroup.getUsers()));
            }

            if (!Util.isNull(removeUsersFromGroup.getDestinationGroup())) {
                json.put("destinationGroup", removeUsersFromGroup.getDestinationGroup());
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Error constructing JSON payload: ", ex);
        }
        return json;
    }

    /**
     * Null until an installation is stored under installationObj; data that cannot be mapped
     * surfaces as IllegalArgumentException from getObject.
     */
    public static PushInstallation getInstallation(Context context) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);

        return Util.getObject(sharedPreferences, "installationObj",
                PushInstallation.class);
    }

    public static PushRegister getPushRegister(Context context) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);

        return Util.getObject(sharedPreferences, "registrationObj",
                PushRegister.class);
    }

    public static String getCurrentToken(Context context) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);

        return sharedPreferences.getString("fcmTokenCurrent", null);
    }

    public static void setCurrentToken(String token, Context context) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getCurrentToken already sees the new token.
        sharedPreferences.edit().putString("fcmTokenCurrent", token).apply();
    }

    /**
     * @param pushInstallation
     * @param path path appended to the host
     * @return full URL
     */
    public static String getURL(PushInstallation pushInstallation, String path) {
        // Production is used for a null installation, a null environment, or any environment other
        // than the three handled below.
        String url = PROD_HOST + path;
        if (pushInstallation != null) {

            if (pushInstallation.getEnvironment() != null) {
                final PushEnvironment pushEnvironment = pushInstallation.getEnvironment();

                if (pushEnvironment.equals(PushEnvironment.E2E)) {
                    url = E2E_HOST + path;
                } else if (pushEnvironment.equals(PushEnvironment.QA)) {
                    url = QA_HOST + path;
                } else if (pushEnvironment.equals(PushEnvironment.PRODUCTION)) {
                    url = PROD_HOST + path;
                }
            }

            //If it is not null, override with that value
            if (!Util.isNull(pushInstallation.getOverrideURL())) {
                url = pushInstallation.getOverrideURL() + path;
            }
        }

        LogUtil.d(TAG, "URL is: " + url);

        return url;
    }

    /**
     * The code goes into the error's category field, and the source is fixed for every error built
     * here.
     */
    public final static PushClientError getPNGError(String code, String description) {
        final PushClientError pushClientError = new PushClientError();
        pushClientError.setCategory(code);
        pushClientError.setDescription(description);
        pushClientError.setSource("PNGClientSDK");

        return pushClientError;
    }

    /**
     * All state this class stores (installationObj, registrationObj, fcmTokenCurrent) lives in
     * this default preferences file.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setCustomProps(String key, Object value) {
        // Blank keys, null values and blank String values are rejected with a debug log. Other
        // values, including zero or empty collections, are stored as given, and a repeated key
        // replaces its earlier value.
        if (Util.isNull(key) || value == null) {
            LogUtil.d(TAG, "Null key or value received, not setting them");
            return;
        }

        if (value instanceof String) {
            if (!Util.isNull((String) value)) {
                customProps.put(key, value);
            } else {
                LogUtil.d(TAG, "Null/empty key or value for String received, not setting them");
            }
        } else {
            customProps.put(key, value);
        }
    }

    public static void clearCustomProps() {
        customProps.clear();
    }

    public static boolean isCustomPropsAvailable() {
        return customProps.size() > 0;
    }

    public static Map<String, String> getHeaders(PushInstallation pushInstallation,
                                                 String token) {

        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Content-Type", "application/json");

        // A non-blank bearer token takes precedence, and then the installation's app id, API key
        // and offering id headers are all left out. Without a token, each installation header is
        // added only when non-blank, and Authorization uses the API-key scheme.
        if (isNotNull(token)) {
            headersMap.put("Authorization", "Bearer " + token);
        } else if (pushInstallation != null) {

            if (!isNull(pushInstallation.getIntuitAppId())) {
                headersMap.put("intuit_appid", pushInstallation.getIntuitAppId());
            }

            if (!isNull(pushInstallation.getIntuitApiKey())) {
                headersMap.put("Authorization", "Intuit_APIKey intuit_apikey=" +
                        pushInstallation.getIntuitApiKey());
            }

            if (!isNull(pushInstallation.getIntuitOfferingId())) {
                headersMap.put("intuit_offeringid", pushInstallation.getIntuitOfferingId());
            }
        }

        return headersMap;
    }

    /**
     * Handles the success response
     *
     * @param callback
     * @param response
     */
    public static void onSuccess(PushCallback callback, Map<String, String> response) {

        // A null callback drops the result without any log.
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    /**
     * Handles the failure response
     *
     * @param callback
     * @param pushClientError
     * @param responseCode
     */
    public static void onFailure(PushCallback callback, PushClientError pushClientError, int responseCode) {

        if (callback != null) {
            callback.onFailure(pushClientError, responseCode);
        }
    }
}
