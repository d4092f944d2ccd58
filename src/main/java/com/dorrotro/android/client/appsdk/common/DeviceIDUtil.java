package com.dorrotro.android.client.appsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import com.dorrotro.android.client.utils.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper class to generate unique client's device ID.
 */
public class DeviceIDUtil {

    public final Context context;
    /**
     * Static, so a custom ID set here applies to every instance and skips the preference cache.
     */
    public static String customDeviceId = null;

    /**
     * Constructs a new DeviceIDUtil instance.
     *
     * @param context context used for the preferences and the package information
     */
    public DeviceIDUtil(Context context) {
        this.context = context;
    }

    public static void setCustomDeviceID(final String aCustomDeviceId) {
        customDeviceId = aCustomDeviceId;
    }

    /**
     * Generates a new device id or returns a previously generated.
     *
     * @return the device id
     */
    public String getDeviceId() {
        // The device ID must be unique for each app. So, to achieve that it is combined from
        // the device' android_id and SHA256 hash of the app's signing certificate from PackageManager.

        String deviceId;

        if (null != customDeviceId) {
            return customDeviceId;
        }


        SharedPreferences preferences = context.getSharedPreferences("AppSDKPreferences", Context.MODE_PRIVATE);

        deviceId = preferences.getString("DEVICE_ID", "");

        // The ID is derived only once; later calls return the stored value.
        if (deviceId == null || deviceId.isEmpty()) {
            final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            deviceId = android_id;

            PackageManager manager = context.getPackageManager();
            try {

                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                MessageDigest md = MessageDigest.getInstance("SHA256");
                // Only the first signing certificate is hashed.
                Signature apkSig = info.signatures[0];

                md.update(apkSig.toByteArray());
                String keyHash = android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);

                // The ID input is android_id followed by the certificate hash, then hashed again
                // below, so each app on the device gets a different ID.
                deviceId += keyHash;

            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ex) {
                throw new IllegalStateException("Failed to calculate the Device ID", ex);
            }

            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA256");
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException("Failed to calculate the Device ID", ex);
            }

            md.update(deviceId.getBytes(Charsets.utf8Charset));
            // URL-safe Base64 with no padding: the 32-byte digest gives 43 characters.
            deviceId = android.util.Base64.encodeToString(md.digest(), android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING | android.util.Base64.URL_SAFE);

            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString("DEVICE_ID", deviceId);
            // apply writes asynchronously, and the value is returned before it reaches disk.
            prefsEditor.apply();
        }
        return deviceId;
    }
}
