/*
 * Implements hydration for sessions that need none: hydrate reports success at once, and the
 * polling methods tell the caller not to repeat it.
 */
package com.intuit.intuitappshelllib.hydration;

import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationService;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationServiceCallbacks;

import java.util.Map;

/**
 * Hydration strategy "none": nothing to do, so hydration finishes at once and is never polled.
 */
public class NoneHydrationService implements IHydrationService {

    @Override
    public void hydrate(Map<String, String> authHeaders, HydrationConfig hydrationConfig,
                        IHydrationServiceCallbacks hydrationServiceCallbacks, ISandbox sandbox, IWebConfig webConfig) {
        // Passing null as the URL reports success with no URL; the auth headers, config, sandbox
        // and web config are not read.
        hydrationServiceCallbacks.onHydrationServiceFinished(null);
    }

    @Override
    public boolean shouldPollHydration() {
        return false;
    }

    @Override
    public long getHydrationPollTime() {
        return 0;
    }
}
