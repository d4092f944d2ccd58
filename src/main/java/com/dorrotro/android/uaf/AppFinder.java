/*
 * Finds installed apps that handle the FIDO operation action, either as activities or as bound
 * services, for the set MIME type. Both getters go through queryApps, which for the client MIME
 * type may instead target one configured package. Callers can then strip from an activity list the
 * apps that also offer the service, and cut any list down to system apps.
 */
package com.dorrotro.android.uaf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppFinder {
    public static final String INTENT_ACTION = "org.fidoalliance.intent.FIDO_OPERATION";
    public static final String SERVICE_ACTION = "org.fidoalliance.aidl.FIDO_OPERATION";
    public static final String MIME_TYPE_ASM = "application/fido.uaf_asm+json";
    public static final String MIME_TYPE_CLIENT = "application/fido.uaf_client+json";

    public final Context context;
    public final String mimeType;

    public AppFinder(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
    }

    public List<ResolveInfo> getIntentApps() {
        // When the MIME type is the client type and a customClient entry is configured, the lookup
        // targets that package instead of the MIME type; otherwise customApp is null.
        return queryApps(INTENT_ACTION, MIME_TYPE_CLIENT.equals(mimeType) && AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient) != null ? AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient).getAsString() : null);
    }

    public List<ResolveInfo> getServiceApps() {
        List<ResolveInfo> resolveInfo = queryApps(SERVICE_ACTION, MIME_TYPE_CLIENT.equals(mimeType) && AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient) != null ? AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient).getAsString() : null);
        if (resolveInfo != null && !resolveInfo.isEmpty()) {
            Iterator<ResolveInfo> iterator = resolveInfo.iterator();
            while (iterator.hasNext()) {
                ResolveInfo info = iterator.next();

                // Services from packages with either of these two prefixes are dropped, changing
                // the list from queryApps in place.
                if (info.serviceInfo.packageName.startsWith("com.samsung.") || info.serviceInfo.packageName.startsWith("com.sec.")) {
                    iterator.remove();
                }
            }
        }

        return resolveInfo;
    }

    /**
     * Removes, in place, every activity whose package also offers a matching service, so an app
     * found by both queries stays only in the service list. A fresh service query runs on each
     * call.
     */
    public void removeAidlApps(List<ResolveInfo> appsByIntent) {
        List<ResolveInfo> aidlApps = getServiceApps();
        for (ResolveInfo info : aidlApps) {
            final String aidlAppName = info.serviceInfo.applicationInfo.packageName;

            Iterator<ResolveInfo> iterator = appsByIntent.iterator();
            while (iterator.hasNext()) {
                ResolveInfo intentResolveInfo = iterator.next();
                if (intentResolveInfo.activityInfo.applicationInfo.packageName.equals(aidlAppName)) {
                    iterator.remove();
                }
            }
        }
    }

    public void removeUserApps(List<ResolveInfo> aidlApps) {
        Iterator<ResolveInfo> iterator = aidlApps.iterator();
        while (iterator.hasNext()) {
            ResolveInfo aidlApp = iterator.next();

            // Activity entries carry activityInfo and service entries serviceInfo, so this works
            // on lists from either query.
            final ApplicationInfo appInfo = aidlApp.activityInfo != null
                    ? aidlApp.activityInfo.applicationInfo
                    : aidlApp.serviceInfo.applicationInfo;

            // Entries whose app lacks FLAG_SYSTEM are removed, leaving only system apps.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                iterator.remove();
            }
        }
    }

    public final List<ResolveInfo> queryApps(String action, String customApp) {
        Intent intent = new Intent();
        intent.setAction(action);

        // With a custom package no type is set, so any filter for the action in that package can
        // match.
        if (customApp == null) {
            intent.setType(mimeType);
        } else {
            intent.setPackage(customApp);
        }

        List<ResolveInfo> matchingIntentActivities;
        if (action.equals(SERVICE_ACTION)) {
            matchingIntentActivities = context.getPackageManager()
                    .queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
        } else if (action.equals(INTENT_ACTION)) {
            matchingIntentActivities = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        } else {
            // Only the two action constants are accepted.
            throw new IllegalArgumentException("unexpected action");
        }
        // A null result becomes an empty list so callers can iterate without a null check.
        if (null == matchingIntentActivities) {
            matchingIntentActivities = new ArrayList<>();
        }
        return matchingIntentActivities;
    }
}
