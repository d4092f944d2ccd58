/*
 * Static helpers for the shell. Network requests run through NetworkEngineTask and report back
 * through an ICompletionCallback. Hydration turns response headers into a HydrationResponse, and
 * saveCookies then writes its cookies into the WebView cookie store. The other helpers read device
 * state (battery, network, operator, device id) or format strings and JSON with Gson. Several
 * helpers take the application context from ConfigManager's singleton, so that singleton must be
 * ready before they run. The class keeps no state between calls apart from its constants.
 */
package com.intuit.intuitappshelllib.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.intuit.appshellwidgetinterface.Analytics.ECS;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.extensionaction.ActionsHandled;
import com.intuit.intuitappshelllib.extensionaction.BridgedExtensionActionManager;
import com.intuit.intuitappshelllib.extensionaction.EmbeddedAppInfo;
import com.intuit.intuitappshelllib.hydration.HydrationResponse;
import com.intuit.logging.exception.ILException;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Static utility functions that can be used in the plugin 
 */
public class Utils {
    private static final String TAG = "AppshellUtils";
    /**
     * Splits a user agent into three groups: everything through "Chrome/", exactly two version
     * digits, and the rest starting at the next dot. For example, "... Chrome/74.0.3729 ..." gives
     * group 2 as "74"; a one- or three-digit version does not match.
     */
    private static final Pattern chromeUserAgentPattern = Pattern.compile("(.*Chrome/)(\\d\\d)(\\..*)");

    /**
     * Method that does the data hydration using the HTTPUrlConnection method.
     *
     * @param serviceUrl - String denoting the url for which the hydration has to be done.
     * @param headers    - optional headers that need to be added to the request.
     * @param callback - ICompletionCallback instance to communicate to the widget about the success/failure of the hydration.
     */

    public static void doHydrationUsingURLConnection(final String serviceUrl, Map<String, String> headers, final ICompletionCallback callback) {
        try {
            // A malformed url string throws here and lands in the catch below, so the caller gets
            // an Internal hydration failure instead of an exception.
            final URL url = new URL(serviceUrl);
            
            // The headers go to execute, and the outcome comes back only through this anonymous
            // callback, which maps it onto the widget's callback.
            new NetworkEngineTask(new ICompletionCallback<NetworkEngineTask.Result>() {
                @Override
                public void onSuccess(NetworkEngineTask.Result result) {
                    HydrationResponse response = getHydrationResponse(result);

                    // A null response means the reply carried no Set-Cookie header, so even a
                    // successful HTTP call is reported as a failure.
                    if (response == null) {
                        AppShellError hydrationError =  new AppShellError("com.intuit.appshell.hydration",
                                AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                                "No response from hydration service: " + url);
                        callback.onFailure(hydrationError);
                    } else {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(AppShellError error) {
                    // The network error is kept as mCausedBy, so the widget always sees a
                    // hydration error but can still reach the underlying cause.
                    AppShellError hydrationError =  new AppShellError("com.intuit.appshell.hydration",
                            AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                            "Failed to do hydration using url connection: " + serviceUrl);
                    hydrationError.mCausedBy = error;
                    callback.onFailure(hydrationError);
                }
            }, url).execute(headers);

        } catch (Exception e) {
            // Catches failures while building the URL or starting the task; the message carries
            // the exception text, not the url.
            AppShellError hydrationError = new AppShellError("com.intuit.appshell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                    "Exception occurred during hydration request: " + e.getMessage());
            callback.onFailure(hydrationError);
        }
    }

    /**
     * Header names are compared ignoring case. The first value of the base-URL header becomes
     * baseUrl when it is non-empty, and the whole Set-Cookie value list becomes cookies. Returns
     * null when no Set-Cookie header is present. A returned response may still have a null
     * baseUrl, which saveCookies checks.
     */
    private static HydrationResponse getHydrationResponse(NetworkEngineTask.Result result) {
        HydrationResponse response = new HydrationResponse();

        for (Map.Entry<String, List<String>> header : result.mResponseHeaders.entrySet()) {
            Logger.logDebug("Response Headers", "Key : " + header.getKey() + " ,Value : " + header.getValue());
            if ("QBO-Base-Url".equalsIgnoreCase(header.getKey())) {

                // Guards against an empty value list; a blank first value leaves baseUrl unset.
                if (header.getValue().size() > 0) {
                    String baseUrl = header.getValue().get(0);

                    if (!TextUtils.isEmpty(baseUrl)) {
                        response.baseUrl = baseUrl;
                    }
                }

            } else if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                response.cookies = header.getValue();
            }
        }

        if (response.cookies == null) {
            return null;
        }

        // responseCode is copied only when a response is returned, after the cookie check.
        response.responseCode = result.mResponseCode;

        return response;
    }

    /**
     * Method that does a simple network call for the specified url, and returns the http status code
     *
     * @param serviceUrl - String denoting the url for which the status needs to be checked.
     * @param headers    - optional headers that need to be added to the request.
     * @param callback - ICompletionCallback instance to communicate to the widget about the success/failure of the status request.
     */

    public static void checkForHttpStatus(String serviceUrl, Map<String, String> headers, final ICompletionCallback callback) {
        try {
            final URL url = new URL(serviceUrl);

            // Success passes just the integer status code to the caller, so a 404 or 500 still
            // arrives through onSuccess; isErrorCode can classify it. Task failures are forwarded
            // unchanged.
            new NetworkEngineTask(new ICompletionCallback<NetworkEngineTask.Result>() {
                @Override
                public void onSuccess(NetworkEngineTask.Result result) {
                    callback.onSuccess(result.mResponseCode);
                }

                @Override
                public void onFailure(AppShellError error) {
                    callback.onFailure(error);
                }
            }, url).execute(headers);

        } catch (Exception e) {
            // Only errors from building the URL or starting the task land here, and they are
            // reported as NetworkRequestError.
            AppShellError appShellError = new AppShellError("com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.NetworkRequestError.getValue(),
                    "Exception during check for http status on: " + serviceUrl);
            callback.onFailure(appShellError);
        }
    }

    /**
     * Method that specifies if the response code is an error response
     *
     * @param responseCode - int denoting the response code from the QBO webview url.
     * @return true if the response code is in 400-404 or 500-599
     */
    public static boolean isErrorCode(int responseCode) {
        // Both ranges are inclusive: 400, 404, 500 and 599 are errors, while 405 and 499 are not.
        return (isValueBetween(responseCode, 404, 400) ||
                isValueBetween(responseCode, 599, 500));
    }
    
    /**
     * Parameters are ordered value, max, min; passing the bounds swapped makes every value return
     * false.
     */
    private static boolean isValueBetween(int value, int maxBoundary, int minBoundary) {
        return (value >= minBoundary && value <= maxBoundary);
    }

    /**
     * Method that converts a generic model object into JSON string equivalent
     *
     * @param object - Instance of the Model object.
     * @return JSON string
     */

    public static String getJsonString(Object object) {
        // A new Gson with default settings is built on each call, so null fields are left out of
        // the output.
        Gson gson = new Gson();
        return gson.toJson(object);
    }
    
    /**
     * Returns true above KitKat, true on KitKat only when the release string is exactly "4.4.4",
     * and false below KitKat.
     */
    public static boolean isPromiseSupportedByOS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // on KitKat only release 4.4.4 is treated as supporting Promise
                if (Build.VERSION.RELEASE.equals("4.4.4")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        
        // all else, pre Kitkat
        return false;
    }
    
    /**
     * Turns every underscore into a hyphen, so "en_US" becomes "en-US"; null and empty input come
     * back unchanged.
     */
    public static String toL10FormatLocale(String inLocale) {
        if( inLocale == null || inLocale.isEmpty()) return inLocale;
        
        return inLocale.replace('_', '-');
    }

    /**
     * Swaps the two-digit Chrome version for the given string. For example,
     * "...Chrome/74.0.3729..." with "99" becomes "...Chrome/99.0.3729...". Input with no match is
     * returned as is. A null input throws, because the matcher needs non-null text.
     */
    public static String replaceUserAgentStringForTesting(String currentUnformattedUserAgent, String newUserAgentChromeSubversion) {
        Matcher m = chromeUserAgentPattern.matcher(currentUnformattedUserAgent);
        String newUserAgentString = currentUnformattedUserAgent;
        
        // The greedy groups make one match cover the whole line, so on a single-line agent the
        // loop runs once; any later match would replace the earlier result, not add to it.
        while(m.find()) {
            // Replace the two-digit Chrome version after "Chrome/" with the given one
            newUserAgentString = m.group(1) + newUserAgentChromeSubversion + m.group(3);
        }
        
        return newUserAgentString;
    }
    
    /**
     * Below Lollipop, CookieSyncManager must exist before CookieManager is used and before
     * saveCookies calls sync; it is created with ConfigManager's application context.
     */
    private static CookieManager getCookieManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(ConfigManager.getInstance().getAppContext());
        }

        return CookieManager.getInstance();
    }

    /**
     * Each cookie string is written against baseUrl. A null response or a null baseUrl only logs
     * an error.
     */
    public static void saveCookies(HydrationResponse response) {
        CookieManager cookieManager = getCookieManager();

        if (response != null && response.baseUrl != null) {
            for (String cookie : response.cookies) {
                cookieManager.setCookie(response.baseUrl, cookie);
            }

            Logger.logDebug(TAG, "onSuccess: Cookies saved: " + response.cookies.size());

        } else {
            Logger.logError(TAG, "onFailure: Failed to save cookies and baseURL is null");
        }

        // Persisting runs even when nothing was written: sync below Lollipop, flush otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * Returns null for a null argument, rather than the text "null".
     */
    public static String nullSafeToString(Object obj) {
        String nullSafeToString = null;

        if (null != obj) {
            nullSafeToString = obj.toString();
        }

        return nullSafeToString;
    }

    // The original exception is kept as the cause of the rethrown ILException.
    public static String loadJSONFromAsset(Context context, String fileName) throws Exception{
        // Reads the asset into one buffer sized by available() and decodes it as UTF-8. Any open,
        // read or decode failure is rethrown as ILException, and the stream is closed in finally.
        String json = null;
        InputStream is = null;
        
        try {
            is = context.getResources().getAssets().open(fileName);
            
            int size = is.available();
            
            byte[] buffer = new byte[size];
            
            is.read(buffer);
            
            json = new String(buffer, "UTF-8");   
        } catch (Exception ex) {
            throw new ILException("json file could not be loaded: " + ex.toString(), ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    throw ex;
                }
            }
        }
        
        return json;
    }

    public static int getBatteryPercentage(Context context) {

        // From Lollipop the capacity property already is a percentage. Earlier versions read the
        // sticky battery-changed broadcast, which registerReceiver with a null receiver returns
        // without registering anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // For example, level 45 with scale 100 gives 0.45, returned as 45; the cast truncates,
            // so 0.459 also gives 45.
            double batteryPct = level / (double) scale;

            return (int) (batteryPct * 100);
        }
    }

    public static String getNetworkConnection(Context context) {
        // Stays "none" when the connectivity service is missing or neither network matches a case
        // below.
        String networkType = "none";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State mobileNetworkState = mobileNetworkInfo != null ? mobileNetworkInfo.getState() : null;
            NetworkInfo.State wifiNetworkState = wifiNetworkInfo != null ? wifiNetworkInfo.getState() : null;
            // Mobile is checked first, so a device with both networks up reports "cellular"; a
            // network that is still connecting counts as connected.
            if (mobileNetworkState == NetworkInfo.State.CONNECTED || mobileNetworkState == NetworkInfo.State.CONNECTING) {
                networkType = "cellular";
            } else if (wifiNetworkState == NetworkInfo.State.CONNECTED || wifiNetworkState == NetworkInfo.State.CONNECTING) {
                networkType = "wifi";
            } else if (wifiNetworkState == NetworkInfo.State.UNKNOWN) {
                networkType = "unavailable";
            }
        }
        return networkType;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // "unknown" is returned only when the telephony service is absent; the operator name
        // itself may be empty.
        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        } else {
            return "unknown";
        }
    }

    public static String getDeviceId() {
        // Starts from ECS.NoValueProvided, so any exception while reading still yields a value;
        // the exception is only logged at info level.
        String deviceId = ECS.NoValueProvided;
        try {
            deviceId = Settings.Secure.getString(ConfigManager.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch(Exception e) {
            Timber.i("Error getting DeviceID: " + e);
        }
        return deviceId;
    }


    public static String getEmbeddedAppInfo() {
        ConfigManager config = ConfigManager.getInstance();
        List<ActionsHandled> actionsHandled = BridgedExtensionActionManager.INSTANCE.getBridgedActions();

        // Combines app id, version and environment from ConfigManager with the bridged actions,
        // the platform "Android", the OS release and a fixed library version, then returns it all
        // as one JSON string.
        EmbeddedAppInfo embedInfo =
                new EmbeddedAppInfo(config.getAppID(), config.getAppVersion(), actionsHandled,
                        "Android", Build.VERSION.RELEASE, config.getAppEnvironment().toString(),
                        "4.8.3" );
        return new Gson().toJson(embedInfo);
    }
}
