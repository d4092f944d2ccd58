package com.intuit.mobile.png.sdk.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.intuit.mobile.png.sdk.callback.PushCallback;
import com.intuit.mobile.png.sdk.cbo.internal.PushClientError;
import com.intuit.mobile.png.sdk.util.LogUtil;
import com.intuit.mobile.png.sdk.util.Util;

import java.util.Map;

/**
 * Used to track changes to FCM tokens
 */
public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Every log line from this class is tagged with this prefix.
     */
    private static final String TAG = "PNG_" + FCMInstanceIDListenerService.class.getSimpleName();

    private Context context;

    private FirebaseInstanceId firebaseInstanceId;

    /**
     * Lets callers supply a context. When none is set, setToken falls back to the application
     * context.
     */
    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Lets callers supply the instance. When none is set, onTokenRefresh uses
     * FirebaseInstanceId.getInstance().
     */
    void setFirebaseInstanceId(FirebaseInstanceId firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    /**
     * Called when FCM issues a new token. The work is done in setToken so it can also be called
     * directly with a known token.
     */
    @Override
    public void onTokenRefresh() {

        LogUtil.d(TAG,"onTokenRefresh started");

        String refreshedToken = null;
        if(firebaseInstanceId != null){
            refreshedToken = firebaseInstanceId.getToken();
        } else {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        }

        setToken(refreshedToken);
    }

    /**
     * Compares the new token with the stored one. A first token is stored at once, registering too
     * if a PushRegister is saved. A changed token is stored at once when no PushInstallation is
     * saved; otherwise only after the gateway accepts the refresh, so if the refresh fails the old
     * token stays and a later refresh tries again. A token equal to the stored one changes nothing.
     */
    void setToken(final String refreshedToken){

        // A null token from FCM leaves the stored state untouched.
        if(Util.isNull(refreshedToken)){
            return;
        }

        Context ctx = this.context;

        //Use a different context in this case
        if(this.context == null){
            ctx = getApplicationContext();
        }

        final String currentToken = Util.getCurrentToken(ctx);

        LogUtil.d(TAG,"Current registration token in memory:  " + currentToken);
        LogUtil.d(TAG, "New registration token retrieved: " + refreshedToken);

        if(Util.isNull(currentToken) && Util.getPushRegister(ctx) == null) {
            // Persist the current token
            Util.setCurrentToken(refreshedToken, ctx);
        } else if(Util.isNull(currentToken) && Util.getPushRegister(ctx) != null){
            // Persist the current token and register
            Util.setCurrentToken(refreshedToken, ctx);
            // The null callback means the result of this registration is not reported anywhere.
            PNGRegistration.getInstance(ctx).register(Util.getPushRegister(ctx), Util.getInstallation(ctx), null);
        } else if(!Util.isNull(currentToken) && !currentToken.equals(refreshedToken)){
            // Do a token refresh if install is enabled for the respective app instance
            if(Util.getInstallation(ctx) != null) {

                // The anonymous callback can only capture an effectively final local, and ctx is
                // reassigned above.
                final Context finalCtx = ctx;
                // This is reached only when a PushInstallation is saved. Without one, a changed
                // token is stored but not sent.
                PNGRegistration.getInstance(ctx).refreshToken(refreshedToken, new PushCallback() {
                    @Override
                    public void onSuccess(Map<String, String> pushClientResponse) {
                        // The new token replaces the stored one only after the gateway reports
                        // success. That includes the non-device-specific case, where refreshToken
                        // reports success without any request.
                        Util.setCurrentToken(refreshedToken, finalCtx);
                    }

                    @Override
                    public void onFailure(PushClientError pushClientError, int errorCode) {
                        //Nothing to do here
                    }
                });
            } else {
                // No installation to refresh, so persist the new token for later registration
                Util.setCurrentToken(refreshedToken, ctx);
            }
        }
    }
}
