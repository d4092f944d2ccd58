/*
 * Identifies the calling app for the JSON messages sent by the SDK. name is the package name, and
 * id is "android:apk-key-hash:" followed by the unpadded, unwrapped Base64 SHA-1 digest of the
 * first signing certificate. If the package lookup or the digest fails, the error is logged and id
 * stays null.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class App {

    public final static String logTag = "App";

    @Expose
    public String id;

    @Expose
    public String name;

    public App(Context context) {

        PackageManager manager = context.getPackageManager();

        String packageName = name = context.getPackageName();

        try {
            PackageInfo info = manager.getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            // Only the first signing certificate counts toward the key hash.
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(signature.toByteArray());
            String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP);
            id = "android:apk-key-hash:" + keyHash;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ex) {
            Logger.e(logTag, "Failed to get android:apk-key-hash", ex);
        }
    }
}
