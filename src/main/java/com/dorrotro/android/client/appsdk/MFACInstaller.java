/*
 * Checks whether the framework service package is present in a usable version, and if it is not,
 * opens a screen for the case found. That screen is the store page when the package is missing,
 * the package's main activity when its enabled state is still default, or its app settings
 * otherwise. The returned ResultType tells the caller which of these, if any, was opened.
 */
package com.dorrotro.android.client.appsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dorrotro.android.client.utils.Logger;

public class MFACInstaller {

    public static final String TAG = "MFACInstaller";

    public enum ResultType {
        GENERAL_FAILURE, SAMSUNG_STORE_NOT_INSTALLED, ALREADY_INSTALLED, SETTINGS, STORE, SNUB,
    }

    public ResultType installMFAC(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo("com.dorrotro.android.framework.service", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

            final Intent intent = new Intent();
            // Store deep link; if no installed app handles this scheme, startActivity throws and
            // SAMSUNG_STORE_NOT_INSTALLED is returned.
            intent.setData(Uri.parse("samsungapps://ProductDetail/com.dorrotro.android.framework.service"));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; all
            // three launches use the same flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            try {
                context.startActivity(intent);
                return ResultType.STORE;
            } catch (ActivityNotFoundException e2) {
                return ResultType.SAMSUNG_STORE_NOT_INSTALLED;
            }
        }

        if (!"1.0.0.0".equals(pi.versionName)) {
            return ResultType.ALREADY_INSTALLED;
        } else if (pm.getApplicationEnabledSetting("com.dorrotro.android.framework.service") == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            final Intent intent = new Intent();
            intent.setClassName("com.dorrotro.android.framework.service", "com.garletra.android.framework.ui.MainActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            try {
                context.startActivity(intent);
                // SNUB is the only result for a successful launch of the package's own activity;
                // if that launch fails, the result is GENERAL_FAILURE.
                return ResultType.SNUB;
            } catch (ActivityNotFoundException e) {
                return ResultType.GENERAL_FAILURE;
            }
        } else {
            Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(Uri.parse("package:com.dorrotro.android.framework.service"));
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startActivity(appSettingsIntent);
            return ResultType.SETTINGS;
        }
    }

    public boolean isInstalledMFAC(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            return !("1.0.0.0".equals(pm.getPackageInfo("com.dorrotro.android.framework.service", PackageManager.GET_ACTIVITIES).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "failed getting package info", e);
            return false;
        }
    }
}
