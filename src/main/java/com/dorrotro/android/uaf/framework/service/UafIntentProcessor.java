package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Process;

import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.garletra.android.framework.service.Mfac;
import com.google.gson.Gson;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

/**
 * Entry point of the in-process UAF client for FIDO UAF intents (DISCOVER, CHECK_POLICY,
 * UAF_OPERATION, UAF_OPERATION_COMPLETION_STATUS). It answers with the matching *_RESULT intent
 * carrying componentName, errorCode (a short UAF error code) and the message or discovery data.
 */
public class UafIntentProcessor {
    public static final String TAG = UafIntentProcessor.class.getSimpleName();

    public UafIntentProcessor() {
    }

    /**
     * @param request the UAF intent
     * @param context the caller activity for UI, or any context when there is none
     * @param isLocal true when the caller is this app itself
     */
    public Intent processIntent(Intent request, Context context, boolean isLocal) {
        Mfac.init(context.getApplicationContext());
        Activity activity = context instanceof Activity ? (Activity) context : null;
        Gson gson = new Gson();

        Intent result = new Intent();
        result.putExtra("componentName", new ComponentName(context, MfacIntentActivity.class).flattenToString());

        String type = request.getStringExtra("UAFIntentType");
        UAFIntentType intentType;
        try {
            intentType = UAFIntentType.valueOf(type);
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e(TAG, "Unknown UAFIntentType " + type);
            result.putExtra("UAFIntentType", UAFIntentType.UAF_OPERATION_RESULT.name());
            result.putExtra("errorCode", Outcome.PROTOCOL_ERROR.getUafErrorCode());
            return result;
        }

        switch (intentType) {
            case DISCOVER: {
                DiscoveryData discoveryData = new UafProcessor().getDiscoveryData(activity);
                result.putExtra("UAFIntentType", UAFIntentType.DISCOVER_RESULT.name());
                result.putExtra("discoveryData", gson.toJson(discoveryData));
                result.putExtra("errorCode", Outcome.SUCCESS.getUafErrorCode());
                return result;
            }
            case CHECK_POLICY:
            case UAF_OPERATION: {
                boolean checkPolicy = intentType == UAFIntentType.CHECK_POLICY;
                result.putExtra("UAFIntentType", checkPolicy ? UAFIntentType.CHECK_POLICY_RESULT.name()
                        : UAFIntentType.UAF_OPERATION_RESULT.name());
                UAFMessage message = null;
                try {
                    message = gson.fromJson(request.getStringExtra("message"), UAFMessage.class);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "Malformed UAF message", e);
                }
                if (message == null || message.uafProtocolMessage == null) {
                    result.putExtra("errorCode", Outcome.PROTOCOL_ERROR.getUafErrorCode());
                    return result;
                }
                int pid = isLocal ? Process.myPid() : Binder.getCallingPid();
                int uid = isLocal ? Process.myUid() : Binder.getCallingUid();
                String callerPackage = isLocal ? context.getPackageName()
                        : activity != null ? activity.getCallingPackage() : context.getPackageManager().getNameForUid(uid);
                UafProcessor.UafRequestTask task = new UafProcessor.UafRequestTask(message.uafProtocolMessage,
                        request.getStringExtra("channelBindings"), request.getStringExtra("origin"), callerPackage,
                        pid, uid, context.getApplicationContext(), message.getAdditionalData(), checkPolicy, activity, isLocal);
                UafProcessor.UafResponseTask response;
                try {
                    response = new UafProcessor().processUafRequest(task);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "UAF processing failed", e);
                    result.putExtra("errorCode", Outcome.PROTOCOL_ERROR.getUafErrorCode());
                    return result;
                }
                result.putExtra("errorCode", response.returnCode.getUafErrorCode());
                if (response.uafResponseMessage != null) {
                    result.putExtra("message", gson.toJson(response.uafResponseMessage));
                }
                return result;
            }
            case UAF_OPERATION_COMPLETION_STATUS:
                result.putExtra("UAFIntentType", UAFIntentType.UAF_OPERATION_COMPLETION_STATUS.name());
                result.putExtra("errorCode", Outcome.SUCCESS.getUafErrorCode());
                return result;
            default:
                result.putExtra("UAFIntentType", UAFIntentType.UAF_OPERATION_RESULT.name());
                result.putExtra("errorCode", Outcome.PROTOCOL_ERROR.getUafErrorCode());
                return result;
        }
    }
}
