package com.dorrotro.android.client.extension;

import java.util.HashMap;
import java.util.List;

public class ExtensionManager {

    public static final String LOCATION_SIGNAL_EXT_ID = "dorrotro.uaf.location";
    public static final String PROMPT_EXT_ID = "dorrotro.prompt";
    public static final String OOB_DOMAIN_EXT_ID = "dorrotro.oobdomain";
    public static final String MANAGE_EXT_ID = "dorrotro.manageAuthenticator";
    public static final String FILTER_CHAIN_EXT_ID ="dorrotro.AuthenticatorFilterChain";
    public static final String BIOMETRIC_OPTIONS_EXT_ID ="dorrotro.auth.biometric_options";

    public List<IExtensionProcessor> mProcessors;
    /**
     * A null list is rejected, but an empty list is accepted and makes start and finish no-ops.
     */
    public ExtensionManager(List<IExtensionProcessor> processors){
        if(processors == null){
            throw new RuntimeException("Empty extension processor list.");
        }
        mProcessors = processors;
    }
    /**
     * this is just a helper function to call the "finish" method on all the extension processors.
     *
     * @param list Extension list handed from client calling the authenticate of facet
     * @param facetParams: The parameters given to the inprog :[facetId, fc_params, ks_attestation from before client calls facet.
     */
    public void finish(IExtensionList list, HashMap<IExtensionProcessor.ExtProcParamKey, String> facetParams) {
        // Processors run in list order; an exception from one stops the remaining ones.
        for (IExtensionProcessor processor : mProcessors) {
            processor.finish(list, facetParams);
        }
    }

    /**
     * this is just a helper function to call the "start" method on all the extension processors.
     *
     * @param list Extension list handed from client calling the authenticate of facet
     * @param facetParams: The parameters given to the inprog :[facetId, fc_params, ks_attestation from before client calls facet.
     */
    public void start(IExtensionList list, HashMap<IExtensionProcessor.ExtProcParamKey, String> facetParams ) {
        for (IExtensionProcessor processor : mProcessors) {
            processor.start(list, facetParams);
        }
    }
}
