package com.intuit.mobile.png.sdk.fcm;

import android.content.Context;

import com.intuit.mobile.png.sdk.callback.PushCallback;
import com.intuit.mobile.png.sdk.cbo.PushErrorType;
import com.intuit.mobile.png.sdk.cbo.PushInstallation;
import com.intuit.mobile.png.sdk.cbo.PushRegister;
import com.intuit.mobile.png.sdk.cbo.internal.PushCaller;
import com.intuit.mobile.png.sdk.cbo.internal.PushClientError;
import com.intuit.mobile.png.sdk.network.http.VolleyAsyncTask;
import com.intuit.mobile.png.sdk.util.LogUtil;
import com.intuit.mobile.png.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton class that deals with Push Registration & Token Refresh
 */
public class PNGRegistration {

    /**
     * Static, so every caller shares the context passed on first use.
     */
    private static Context ctx;
    private static PNGRegistration instance = null;

    private static final String TAG = "PNG_" + PNGRegistration.class.getSimpleName();

    private PNGRegistration(Context context){
        // This assigns the static field, so the first context passed to getInstance is kept for
        // the life of the process.
        this.ctx = context;
    }


    /**
     * Gets an instance of the PNGRegistration Singleton
     *
     * @param context - Context to use
     * @return - Instance of the PNGRegistration class
     */
    public synchronized static PNGRegistration getInstance(Context context){
        // Later calls get the existing instance, and any context they pass is ignored.
        if (instance == null){
            instance = new PNGRegistration(context);
        }
        return instance;
    }


    /**
     * Registers the respective application instance's device token with the Push Notification Gateway for notifications
     *
     * @param pushRegister - PushRegister CBO initialized with the user id and handle
     * @param pushInstallation - PushInstallation CBO initialized with the intuit api key, appid, environment
     * @param pushCallback - PushCallback to be invoked for the response
     */
    public void register(final PushRegister pushRegister, final PushInstallation pushInstallation, PushCallback pushCallback) {

        //Use the saved token for the respective registration
        final String token = Util.getCurrentToken(ctx);

        // Registration needs a stored token. Without one, the callback fails with code NETWORK + 1
        // and no request is sent.
        if (Util.isNull(token)) {
            PushClientError pushClientError = Util.getPNGError(PushErrorType.NETWORK.desc(), "No registration token is available");
            Util.onFailure(pushCallback, pushClientError, PushErrorType.NETWORK.code() + 1);
        } else {

            JSONObject jsonObject = Util.getRegisterJSON(pushRegister, token, ctx);

            LogUtil.d(TAG, "Register Payload is " + jsonObject.toString());

            // The endpoint path is added to whatever base URL Util.getURL derives from the
            // installation.
            String url = Util.getURL(pushInstallation, "/png/v3/register");

            // The register call sends the user's bearer token. The token refresh call below passes
            // null instead.
            Map<String, String> headers = Util.getHeaders(pushInstallation,pushRegister.getBearerToken());

            VolleyAsyncTask volleyAsyncTask = new VolleyAsyncTask(ctx, headers, pushCallback, PushCaller.REGISTER, url, jsonObject);
            volleyAsyncTask.execute(url);
        }
    }


    /**
     * Initiates a token refresh with the Push Notification Gateway
     *
     * @param token - refreshed device token as returned by the FCM API
     * @param pushCallback - PushCallback to be invoked for the response
     */
    public void refreshToken(final String token, final PushCallback pushCallback) {

        // The payload may be null. It is only logged when present, and is passed to the request as
        // is.
        JSONObject jsonObject = Util.getTokenRefreshJSON(token, ctx);

        if(jsonObject != null) {
            LogUtil.d(TAG, "Refresh Payload is " + jsonObject.toString());
        }

        String url = Util.getURL(Util.getInstallation(ctx), "/png/v3/tokenrefresh");

        //Get the Push Installation
        final PushInstallation pushInstallation = Util.getInstallation(ctx);

        // A refresh is sent only when the installation has both an Intuit API key and an app id.
        boolean isDeviceSpecific = (pushInstallation != null && Util.isNotNull(pushInstallation.getIntuitApiKey()) && Util.isNotNull(pushInstallation.getIntuitAppId())) ? true : false;

        if(isDeviceSpecific) {
            Map<String, String> headers = Util.getHeaders(Util.getInstallation(ctx),null);

            VolleyAsyncTask volleyAsyncTask = new VolleyAsyncTask(ctx, headers, pushCallback, PushCaller.TOKEN_REFRESH, url, jsonObject);
            volleyAsyncTask.execute(url);
        } else {
            Map<String, String> pushClientResponse = new HashMap<>();
            pushClientResponse.put("pushClientStatus","Not invoking token refresh for OAuth");
            Util.onSuccess(pushCallback, pushClientResponse);
        }
    }
}
