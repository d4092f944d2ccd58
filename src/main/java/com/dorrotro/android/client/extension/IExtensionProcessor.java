package com.dorrotro.android.client.extension;

import java.util.HashMap;

public interface IExtensionProcessor {

    /**
     * Keys for the facetParams map passed to start and finish; EXT_OP_TYPE holds an
     * ExtensionOpType name used to pick the configured mode.
     */
    enum ExtProcParamKey {
        FACET_ID_KEY,
        FC_PARAMS_KEY,
        KS_ATTESTATION_KEY,
        PACKAGE_NAME_KEY,
        FILTER_CHAIN_PARAMS_KEY,
        EXT_OP_TYPE;
    }

    /**
     * Names are compared as strings against config keys, so renaming a constant changes which
     * config entry is read.
     */
    enum ExtensionOpType {
        init,
        finish,
        protocol;
    }

    /**
     * Values must match config strings exactly, as they are parsed with valueOf.
     */
    enum ExtensionMode {
        always,
        never,
        requested,
        silently;
    }
    /**
     * this method is called before the request is processed
     *
     * decide whether the extension is to be sent and take any matching extension out of the list
     * @param list Extension list handed from client calling the authenticate of facet
     * @param facetParams: The parameters given to the inprog :[facetId, fc_params, ks_attestation from before client calls facet.
     */
    void start(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams);

    /**
     * this method is called after the request completes
     *
     * add any extensions to be sent with the result
     * @param list Extension list handed from client calling the authenticate of facet
     * @param facetParams: The parameters given to the inprog :[facetId, fc_params, ks_attestation from before client calls facet.
     */
    void finish(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams);
}
