/*
 * Describes the device in JSON: the URL-encoded Build manufacturer and model, an info field copied
 * from the manufacturer, the id from DeviceIDUtil, and os as the type followed by the release.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Device {
    public Device(Context context) {

        try {
            info = manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            info = "Android_Device";
            manufacturer = "Unknown_Manufacturer";
        }

        try {
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // In this fallback, info already holds "Android_Device", so model gets the same value.
            model = info;
        }

        id = new DeviceIDUtil(context).getDeviceId();

        // The field initialiser for type has already run here, so os reads "android " followed by
        // Build.VERSION.RELEASE.
        os = type + " " + Build.VERSION.RELEASE;
    }

    @Expose
    public String id;

    @Expose
    public String manufacturer;

    @Expose
    public String model;

    @Expose
    public String info;

    @Expose
    public String type = "android";

    @Expose
    public String os;
}
