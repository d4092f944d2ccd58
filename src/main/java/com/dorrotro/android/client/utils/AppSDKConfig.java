/*
 * Process-wide configuration object. getInstance builds it once from the asset and caches it in
 * the static instance. Reads and writes go through the same JsonObject and are synchronized on the
 * instance. A write changes only the in-memory object, never the asset.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * SDK configuration, read once from the bundled asset fido_appsdk_config.json. Values set at run
 * time replace the loaded ones for the rest of the process. A key that is absent or JSON null reads
 * as null.
 */
public class AppSDKConfig {
    public static final String TAG = AppSDKConfig.class.getSimpleName();
    public static final String CONFIG_ASSET = "fido_appsdk_config.json";

    public enum Key {
        allowedBrowsers,
        allowedSslProtocols,
        asmFixes,
        asmSelectionEnabled,
        clientOrder,
        conformanceTestEnabled,
        customClient,
        customExtensions,
        defaultExtensions,
        duplicateAuthenticatorSets,
        fingerprintUI,
        multiProtocolSupport,
        publicSuffixList,
        requestTimeout,
        sendFakeUVI,
        sendJailBreakRiskSignal,
        sendKSAttestation,
        sendLocation,
        strictUpv10,
        useAidlService,
        usePreloadedOnly,
        useRemoteASM
    }

    /**
     * Set on the first getInstance call and reused for every later call.
     */
    public static AppSDKConfig instance;

    public final JsonObject config;

    public AppSDKConfig(JsonObject config) {
        this.config = config;
    }

    public static synchronized AppSDKConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the cached singleton does not keep the caller's
            // activity.
            instance = new AppSDKConfig(load(context.getApplicationContext()));
        }
        return instance;
    }

    public static JsonObject load(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            // A top-level JSON value that is not an object makes getAsJsonObject throw, and the
            // catch below handles that too.
            return new JsonParser().parse(new InputStreamReader(in, Charsets.utf8Charset)).getAsJsonObject();
        } catch (Exception e) {
            Logger.e(TAG, "Failed to read " + CONFIG_ASSET, e);
            // On any failure (missing asset, bad JSON, wrong top-level type), an empty object is
            // used, so every key then reads as null.
            return new JsonObject();
        }
    }

    public synchronized JsonElement get(Key key) {
        // The enum constant's name is the JSON key, so its spelling and case must match the key in
        // the file.
        return get(key.name());
    }

    public synchronized JsonElement get(String key) {
        JsonElement value = config.get(key);
        return (value == null || value instanceof JsonNull) ? null : value;
    }

    public synchronized void set(Key key, JsonElement value) {
        // Passing null stores JsonNull in Gson, so the key then reads as null through get.
        config.add(key.name(), value);
    }
}
