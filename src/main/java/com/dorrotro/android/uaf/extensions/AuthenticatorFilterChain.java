package com.dorrotro.android.uaf.extensions;

import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtension;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;

import java.util.HashMap;

/**
 * Takes the "dorrotro.AuthenticatorFilterChain" extension out of the request and hands its data
 * (filter chain parameters in JSON) to the filter chain factory.
 */
public class AuthenticatorFilterChain implements IExtensionProcessor {

    @Override
    public void start(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {
        // Without the extension, the request and the map are left untouched.
        IExtension extension = list.getExtension(ExtensionManager.FILTER_CHAIN_EXT_ID);
        if (extension == null) {
            return;
        }
        // Taken out of the list even when there is no map to receive its data.
        list.removeExtension(ExtensionManager.FILTER_CHAIN_EXT_ID);
        if (facetParams != null) {
            facetParams.put(ExtProcParamKey.FILTER_CHAIN_PARAMS_KEY, extension.getData());
        }
    }

    /**
     * Nothing to do; the extension is fully consumed in start.
     */
    @Override
    public void finish(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {
    }
}
