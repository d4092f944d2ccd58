/*
 * Handles the key attestation extension of a request in two phases. start removes any incoming
 * extension and picks a mode from the sendKSAttestation config and from whether the request
 * carried the extension. finish later adds the extension back, using the value found in the
 * parameters. The mode field carries the decision from start to finish, so start must run first on
 * the same instance.
 */
package com.dorrotro.android.client.asm.extensions;

import android.content.Context;

import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.HashMap;

/***
 * Extension to include the key attestation
 */
public class KeyAttestation implements IExtensionProcessor {
    public final Context context;
    /**
     * Stays never until start changes it, so calling finish without start adds nothing.
     */
    public ExtensionMode mode = ExtensionMode.never;
     
    public KeyAttestation(Context context){
        this.context = context;
    }
    
    @Override
    public void finish(IExtensionList extensionList, HashMap<ExtProcParamKey, String> parameters) {
        if (mode == ExtensionMode.never) {
            return;
        }
        
        // A missing parameter map, or a null or empty value, falls back to "a".
        String attestationMode = parameters == null ? "a" : parameters.get(ExtProcParamKey.KS_ATTESTATION_KEY);
        if (attestationMode == null || "".equals(attestationMode)) {
            attestationMode = "a";
        }
        
        // Example: config always and no incoming extension give mode always. If the parameter is
        // still null it becomes "a", so this returns and nothing is added.
        if (mode == ExtensionMode.always && ("p".equals(attestationMode) || "a".equals(attestationMode))) {
            return;
        }
        
        extensionList.addExtension("fido.uaf.android.key_attestation", attestationMode, false);
    }

    @Override
    public void start(IExtensionList extensionList, HashMap<ExtProcParamKey, String> parameters) {
        // The incoming extension is removed here and its presence recorded; finish is what may add
        // one back.
        boolean attestationExist = extensionList.getExtension("fido.uaf.android.key_attestation") != null ? true : false;
        if (attestationExist) {                 
            extensionList.removeExtension("fido.uaf.android.key_attestation");
        }
        
        ExtensionMode configuredMode = null;        
        // Enum.valueOf throws if the configured string names no ExtensionMode constant.
        configuredMode = ExtensionMode.valueOf(AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.sendKSAttestation).getAsString());
        
        switch (configuredMode) {
        case never:
            mode = ExtensionMode.never; 
            break;          
        case requested:                         
            mode = attestationExist ? ExtensionMode.requested : ExtensionMode.never;
            break;      
        case always:
            // An incoming extension turns always into requested, so finish then adds it even for
            // "p" or "a".
            mode = attestationExist? ExtensionMode.requested : ExtensionMode.always;
            break;
        default:    
        }
        
        if (mode != ExtensionMode.never && parameters != null) {
            // The key is put with a null value for later stages to fill in; finish treats null as
            // "a".
            parameters.put(ExtProcParamKey.KS_ATTESTATION_KEY, null);
        }
    }
}
