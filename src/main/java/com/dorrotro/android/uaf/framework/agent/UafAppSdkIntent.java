/*
 * Launches a FIDO UAF client activity for a UAF request intent and reports the result as an
 * Outcome value instead of throwing. A lazily created singleton keeps the context and client
 * package set by init. processUAFMessage picks the target activity either from an explicit
 * ComponentName extra or by asking the package manager for matching activities in the client
 * package, then startUafClientActivity stamps the FIDO action and MIME type onto the intent and
 * starts it for a result.
 */
package com.dorrotro.android.uaf.framework.agent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;
import java.util.Random;

public class UafAppSdkIntent {

    public final static String TAG = UafAppSdkIntent.class.getSimpleName();
    public static UafAppSdkIntent instance = null;
    public String clientPackage = null;
    public Context context = null;

    public static UafAppSdkIntent instance() {
        if (instance == null) {
            instance = new UafAppSdkIntent();
        }
        return instance;
    }

    /**
     * Sets only the context; the client package from an earlier init is kept.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * The context is stored even when null, and the handler is signalled only on success.
     */
    public Outcome init(Context context, Handler handler, String clientPackage) {
        this.context = context;
        if (context == null) {
            return Outcome.FAILURE;
        } else {
            this.clientPackage = clientPackage;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            return Outcome.SUCCESS;
        }
    }

    public Outcome processUAFMessage(Activity callingActivity, Intent intent) {
        Outcome outcome = Outcome.FAILURE;

        // An explicit component in the extras takes priority; otherwise the context from init is
        // required for the package manager lookup.
        ComponentName component = (ComponentName)intent.getParcelableExtra("ExplicitComponentName");
        if (component != null) {
            intent.setComponent(component);
            outcome = startUafClientActivity(callingActivity, intent);
        } else {
            PackageManager pm = context.getPackageManager();
            Intent getInstalledUAFModulesIntent = new Intent();
            getInstalledUAFModulesIntent.setPackage(clientPackage);
            // The MIME type filter is added only when no customClient string is configured.
            if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient) == null
                    || AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient).getAsString() == null) {
                getInstalledUAFModulesIntent.setType("application/fido.uaf_client+json");
            }

            List<ResolveInfo> infoList = pm.queryIntentActivities(getInstalledUAFModulesIntent, PackageManager.GET_RESOLVED_FILTER);

            // The first match is used; with no client package set the result is NOT_INSTALLED even
            // if activities matched.
            if (!infoList.isEmpty() && clientPackage != null) {
                //Set the component name for the intent
                ComponentName name = new ComponentName(infoList.get(0).activityInfo.applicationInfo.packageName, infoList
                        .get(0).activityInfo.name);
                intent.setComponent(name);
                outcome = startUafClientActivity(callingActivity, intent);
            } else {
                //No clients installed
                outcome = Outcome.NOT_INSTALLED;
            }
        }

        return outcome;
    }

    public final Outcome startUafClientActivity(Activity callingActivity, Intent intent) {
        Outcome res;

        Random rnd = new Random();
        // nextInt(Short.MAX_VALUE) yields 0 to 32766, so the code lies in 1 to 32767, positive and
        // within 16 bits.
        int requestCode = rnd.nextInt(Short.MAX_VALUE) + 1;
        Logger.i(TAG, "startUAFClientActivity with requestCode " + requestCode);

        Intent clientIntent = intent;
        // Changes the caller's intent in place; setType also clears any data URI set on it.
        clientIntent.setAction("org.fidoalliance.intent.FIDO_OPERATION");
        clientIntent.setType("application/fido.uaf_client+json");

        try {
            callingActivity.startActivityForResult(clientIntent, requestCode);
            res = Outcome.SUCCESS;
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "Error starting uaf client activity", e);
            // Clearing the package makes later lookups without an explicit component report
            // NOT_INSTALLED until init sets it again.
            clientPackage = null;
            res = Outcome.NOT_INSTALLED;
        }
        return res;
    }
}
