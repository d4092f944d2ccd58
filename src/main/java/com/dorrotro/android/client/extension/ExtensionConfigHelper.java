package com.dorrotro.android.client.extension;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

/**
 * helper class to aid with extension config settings interpretation
 */

public class ExtensionConfigHelper {
    public static final String TAG = ExtensionConfigHelper.class.getSimpleName();

    /**
     * Resolves the mode for one extension and operation type. A JSON object maps each op type to a
     * mode name; a plain value applies only to protocol operations and yields never for others.
     * Missing or invalid config falls back to never for init and requested for everything else.
     */
    public static IExtensionProcessor.ExtensionMode getConfigExtensionMode(@NonNull Context context, String extensionName, String opType)
    {
        // always, never, requested, silently
        IExtensionProcessor.ExtensionMode requirementMode = null;
        JsonElement cfgElem = AppSDKConfig.getInstance(context).get(extensionName);
        // is there a configured value for this extension?
        try {
            if (cfgElem != null) {
                // if specified as JSON, take the mode configured for this operation type
                if (cfgElem.isJsonObject()) {
                    JsonObject obj = cfgElem.getAsJsonObject();
                    JsonElement abortElem = obj.get(opType);
                    // A missing key gives a null element, and an unknown mode name makes valueOf
                    // throw; both are caught below and the default is used.
                    requirementMode = IExtensionProcessor.ExtensionMode.valueOf(abortElem.getAsString());
                    // if specified as not JSON, the value applies to protocol operations only
                } else if (opType.equals(IExtensionProcessor.ExtensionOpType.protocol.name())) {
                    requirementMode = IExtensionProcessor.ExtensionMode.valueOf(cfgElem.getAsString());
                } else {
                    requirementMode = IExtensionProcessor.ExtensionMode.never;
                }
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.w(TAG, "Not valid configuration value for " + extensionName + ", default values will be used");
        }
        // Only reached with null when nothing usable was configured, so defaults never override a
        // valid configured mode.
        if (requirementMode == null) {
            if (opType.equals(IExtensionProcessor.ExtensionOpType.init.name())) {
                requirementMode = IExtensionProcessor.ExtensionMode.never;
            } else {
                requirementMode = IExtensionProcessor.ExtensionMode.requested;
            }
        }
        return requirementMode;
    }
}
