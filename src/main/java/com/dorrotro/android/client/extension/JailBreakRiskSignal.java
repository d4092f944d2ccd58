/*
 * Reports, as the "dorrotro.uaf.jailbreak" extension, whether the device shows emulator build
 * markers or su binaries. start decides from the sendJailBreakRiskSignal config mode and the
 * incoming list whether to report; if so it runs the check, removes any incoming copy and sets
 * pending. finish then adds the result as JSON and clears pending, so start must run before finish
 * on the same list. params is static, so all instances share it and each new instance replaces it.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.io.File;
import java.util.HashMap;

/**
 * reports whether the device appears to be rooted or an emulator
 */

public class JailBreakRiskSignal implements IExtensionProcessor {

    public final Context context;

    /**
     * Set only by start when a signal will be sent; while it is false, finish adds nothing.
     */
    public boolean pending = false;

    public static JailBreakParams params;

    public JailBreakRiskSignal(Context context) {
        params = new JailBreakParams();
        this.context = context;
    }

    @Override
    public void finish(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {

        if (pending) {
            // status in the serialized params stays at its default of 0 because nothing here sets
            // it.
            list.addExtension("dorrotro.uaf.jailbreak", new Gson().toJson(params), false);
            pending = false;
        }
    }

    @Override
    public void start(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {

        boolean sendJailbreak = false;
        boolean existingExtensionPresent = list.getExtension("dorrotro.uaf.jailbreak") != null;

        final String extOpType = facetParams.get(ExtProcParamKey.EXT_OP_TYPE);

        // With no config for this key, init operations get never and all other types get
        // requested.
        switch (ExtensionConfigHelper.getConfigExtensionMode(context, AppSDKConfig.Key.sendJailBreakRiskSignal.name(), extOpType)) {
            case always:
                sendJailbreak = true;
                break;
            // requested sends only when the caller already put a jailbreak extension in the list;
            // silently sends unconditionally, the same as always.
            case requested:
                if (existingExtensionPresent) {
                    sendJailbreak = true;
                }
                break;
            case silently:
                sendJailbreak = true;
                break;
            case never:
            default:
                sendJailbreak = false;
                break;
        }

        if (!sendJailbreak) {
            return;
        }

        params.isJailbroken = doCheck();

        // The caller's copy is dropped so that finish adds the only one, carrying the value
        // computed on the device.
        if (existingExtensionPresent) {
            list.removeExtension("dorrotro.uaf.jailbreak");
        }

        pending = true;
    }

    /**
     * Returns true on the first match: an emulator-like model, fingerprint or device name,
     * test-keys build tags, a Superuser app, or an su binary at any of the listed paths.
     */
    private boolean doCheck() {
        if (Build.MODEL.contains("Android SDK") ||
                Build.FINGERPRINT.contains("sdk_gphone") ||
                Build.DEVICE.contains("generic") ||
                (Build.TAGS != null && Build.TAGS.contains("test-keys")) ||
                new File("/system/app/Superuser.apk").exists()) {
            return true;
        }

        String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static class JailBreakParams {
        @Expose
        public int status;
        @Expose
        public boolean isJailbroken;
    }
}
