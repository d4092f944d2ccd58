/*
 * Provides one process-wide push client bound to the application context. Each request reads the
 * installation back from SharedPreferences through Util, so initPush should come first.
 * registerPush saves the registration and sends it through PNGRegistration, and sendPushProperties
 * resends the saved one. The remaining calls post JSON to gateway paths through VolleyAsyncTask,
 * with headers built from the installation and the saved bearer token.
 */
package com.intuit.mobile.png.sdk;

import android.content.Context;
import android.os.Bundle;

import com.intuit.mobile.png.sdk.callback.PushCallback;
import com.intuit.mobile.png.sdk.cbo.PushErrorType;
import com.intuit.mobile.png.sdk.cbo.PushInstallation;
import com.intuit.mobile.png.sdk.cbo.PushRegister;
import com.intuit.mobile.png.sdk.cbo.PushRemoveUsersFromGroup;
import com.intuit.mobile.png.sdk.cbo.internal.PushCaller;
import com.intuit.mobile.png.sdk.exception.PNGClientException;
import com.intuit.mobile.png.sdk.fcm.PNGRegistration;
import com.intuit.mobile.png.sdk.network.http.VolleyAsyncTask;
import com.intuit.mobile.png.sdk.util.LogUtil;
import com.intuit.mobile.png.sdk.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Entry point of the push notification gateway client. The installation (initPush) and the last
 * registration (registerPush) are kept in the default SharedPreferences; push properties are
 * collected and go out with the next registration (sendPushProperties).
 */
public class PushClient {

    private static final String TAG = "PNG_" + PushClient.class.getSimpleName();

    /**
     * Created on the first getInstance call; contexts passed later are ignored.
     */
    private static PushClient instance;

    private final Context context;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) throws PNGClientException {
        if (context == null) {
            throw new PNGClientException("Context cannot be null");
        }
        if (instance == null) {
            // The application context is kept so the singleton does not hold an activity; the
            // given context is used only if it has none.
            instance = new PushClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void initPush(PushInstallation pushInstallation) throws PNGClientException {
        if (pushInstallation == null) {
            throw new PNGClientException("PushInstallation cannot be null");
        }
        // Logging is switched on or off from the installation before the installation is saved.
        LogUtil.setEnabled(pushInstallation.isEnableLogging());
        Util.getSharedPreferences(context).edit().putString("installationObj", Util.GSON.toJson(pushInstallation)).apply();
    }

    public void registerPush(PushRegister pushRegister, PushCallback pushCallback) {
        if (pushRegister == null) {
            // Reported through the callback instead of thrown, with BACKEND's code plus one as the
            // error code.
            Util.onFailure(pushCallback, Util.getPNGError(PushErrorType.BACKEND.desc(), "PushRegister cannot be null"), PushErrorType.BACKEND.code() + 1);
            return;
        }
        // The registration is saved before sending, so sendPushProperties can resend it later even
        // if this request fails.
        Util.getSharedPreferences(context).edit().putString("registrationObj", Util.GSON.toJson(pushRegister)).apply();
        PNGRegistration.getInstance(context).register(pushRegister, Util.getInstallation(context), pushCallback);
    }

    public void removeUserFromGroup(PushRemoveUsersFromGroup removeUsersFromGroup, PushCallback pushCallback) {
        send("/png/v3/removeusersfromgroup", PushCaller.REMOVE_USERS_FROM_GROUP, Util.getRemoveUsersJSON(removeUsersFromGroup), pushCallback);
    }

    public void setPushProperty(String key, String value) {
        Util.setCustomProps(key, value);
    }

    /**
     * A Date is sent as text in dateFormat when one is given, else as the Date itself.
     */
    public void setPushProperty(String key, Object value, String dateFormat) {
        if (value instanceof Date && dateFormat != null) {
            // Locale.US keeps digits and month names the same whatever the device locale; a
            // non-Date value, or a Date with a null format, is stored as it is.
            value = new SimpleDateFormat(dateFormat, Locale.US).format((Date) value);
        }
        Util.setCustomProps(key, value);
    }

    public void sendPushProperties(PushCallback pushCallback) {
        PushRegister pushRegister = Util.getPushRegister(context);
        if (pushRegister == null) {
            // Without a saved registration nothing is sent; the properties stay collected.
            Util.onFailure(pushCallback, Util.getPNGError(PushErrorType.BACKEND.desc(), "Push properties need a registration"), PushErrorType.BACKEND.code() + 1);
            return;
        }
        PNGRegistration.getInstance(context).register(pushRegister, Util.getInstallation(context), pushCallback);
    }

    public void clearPushProperties() {
        Util.clearCustomProps();
    }

    public void pushOpened(Bundle extras, PushCallback pushCallback) {
        // The payload is built from the notification extras and the current token.
        send("/png/v3/pushstatus", PushCaller.PUSH_STATUS, Util.getPushStatus(extras, Util.getCurrentToken(context)), pushCallback);
    }

    private void send(String path, PushCaller pushCaller, JSONObject payload, PushCallback pushCallback) {
        PushInstallation pushInstallation = Util.getInstallation(context);
        PushRegister pushRegister = Util.getPushRegister(context);
        String url = Util.getURL(pushInstallation, path);
        LogUtil.d(TAG, pushCaller.value() + " payload is " + payload);
        // A null bearer token is passed when no registration is saved.
        new VolleyAsyncTask(context, Util.getHeaders(pushInstallation, pushRegister == null ? null : pushRegister.getBearerToken()),
                pushCallback, pushCaller, url, payload).execute(url);
    }
}
