/*
 * Holds fingerprint UI options that Gson parses from the fingerprintUI entry of AppSDKConfig. The
 * result is cached in a static instance after the first getConfig call. getModeForDeviceIfExists
 * looks this device up in the parsed device list and returns that entry's mode, or not_found.
 */
package com.dorrotro.android.client.asm.json;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.List;

public class FingerprintUIConfig
{
    public static FingerprintUIConfig instance;
    public boolean useBottomSheetDialog;
    public boolean useBiometricPrompt;

    /**
     * Synchronized so that concurrent first calls parse only once. Later calls return the cached
     * object and do not read AppSDKConfig again.
     */
    public static synchronized FingerprintUIConfig getConfig(Context context)
    {
        if (instance != null)
        {
            return instance;
        }
        return instance = new Gson().fromJson((JsonObject)AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.fingerprintUI), FingerprintUIConfig.class);
    }

    public List<Device> devices = null;

    public enum Mode
    {
        hide,
        no_icon,
        as_is,
        not_found;
    }

    public class Device
    {
        public String manufacturer;
        public String model;
        public String mode;
    }

    /**
     * Reads the cached instance, not this object's own fields. The manufacturer must match
     * ignoring case, and the entry's model must be a case-insensitive prefix of the device model.
     * For example, an entry "SM-G9" matches model "SM-G960F". The first match wins.
     */
    public String getModeForDeviceIfExists(Context context)
    {
        String ret = Mode.not_found.name();
        getConfig(context);
        if (instance.devices != null)
        {
            for (Device device:instance.devices)
            {
                if (Build.MANUFACTURER.equalsIgnoreCase(device.manufacturer) && Build.MODEL.toLowerCase().startsWith(device.model.toLowerCase()))
                {
                    ret = device.mode;
                    break;
                }
            }
        }
        return ret;
    }
}
