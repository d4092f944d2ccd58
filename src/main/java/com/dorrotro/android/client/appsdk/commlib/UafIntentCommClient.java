/*
 * An ICommunicationClient that sends UAF requests as Activity intents. Discovery lists the
 * packages of activities that handle the UAF client MIME type, optionally only preloaded ones. It
 * skips this app's own package, and before API 21 it also skips any package that does not define
 * the FIDO_CLIENT permission. sendRequest points the Intent at IntentHelperActivity, starts it
 * through ActivityStarter, and passes whatever startActivityForResult returns straight to the
 * callback.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * FIDO UAF intent client communication layer.
 */

public class UafIntentCommClient implements ICommunicationClient
{
    public static final String LOG_TAG = UafIntentCommClient.class.getSimpleName();
    public final Context context;


    public UafIntentCommClient(Context context) {

        this.context = context;
    }

    /**
     * From API 21 this returns true without looking at the package. Before that, GET_PERMISSIONS
     * fills permissions with the permissions the package declares, not those it requests, and null
     * means it declares none. Throws NameNotFoundException if the package cannot be found.
     */
    public final boolean isFidoClient(ResolveInfo resolveInfo) throws PackageManager.NameNotFoundException {
        Logger.i(LOG_TAG, "Checking FIDO UAF client with packageName, " + resolveInfo.activityInfo.applicationInfo.packageName);

        PackageManager packageManager = context.getPackageManager();

        //-------------------------------------------------------------
        // From API 21 on, accept all ResolveInfos resulting from the
        // intent filter on "application/fido.uaf_client+json" without
        // checking the FIDO_CLIENT permission
        //-------------------------------------------------------------
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return true;
        //-------------------------------------------------------------

        PackageInfo packageInfo = packageManager.getPackageInfo(resolveInfo.activityInfo.applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

        PermissionInfo[] permissionInfoArray = packageInfo.permissions;
        if (permissionInfoArray == null)
            return false;

        for (PermissionInfo p : permissionInfoArray) {
            if (p.name.matches("org.fidoalliance.uaf.permissions.FIDO_CLIENT")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String[] getServiceModuleList(String serviceDescriptor) {
        Logger.i(LOG_TAG, "getServiceModuleList() called.");
        AppFinder appFinder = new AppFinder(context, "application/fido.uaf_client+json");

        List<ResolveInfo> resolveInfoList = appFinder.getIntentApps();

        if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean()) {
          // The return value of removeUserApps is not used; the same list is read below.
          appFinder.removeUserApps(resolveInfoList);
        }

        List<String> serviceModuleList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {

            //
            // Don't consider self
            //
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(context.getPackageName()))
                continue;

            // A package that disappears between resolving and this check is logged and skipped, so
            // one bad entry does not stop the listing.
            try {
                if (isFidoClient(resolveInfo))
                    serviceModuleList.add(resolveInfo.activityInfo.applicationInfo.packageName);
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.e(LOG_TAG, "Error while determining if an installed App is a client", ex);
            }
        }

        return serviceModuleList.toArray(new String[0]);
    }

    @Override
    public long sendRequest(String dest, String method, Object request, ICommunicationClientResponse callback) {

        Intent intent = (Intent) request;
        // setClass replaces any target the caller set, so the Intent always opens
        // IntentHelperActivity, which forwards the extras.
        intent.setClass(context, IntentHelperActivity.class);

        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, and the other two flags are added along with it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        callback.onResponse(null, ActivityStarter.startActivityForResult(context, intent, null, 0));
        return 0;
    }

    @Override
    public void postRequest(String dest, String method, Object request) {
        // Not used
    }

    @Override
    public void removeRequest(long requestId) {
        // Not used
    }

    @Override
    public void waitForResponse(long requestID) {
        // Not used
    }
}
