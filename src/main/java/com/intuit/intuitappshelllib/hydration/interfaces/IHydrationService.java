/*
 * Defines what a hydration strategy implements: hydrate reports its outcome through the callbacks,
 * and the two polling methods tell the caller whether to repeat it and the poll time.
 */
package com.intuit.intuitappshelllib.hydration.interfaces;

import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.hydration.HydrationConfig;

import java.util.Map;

/**
 * One way of hydrating a web session (QBO, IUS, none).
 */
public interface IHydrationService {
    void hydrate(Map<String, String> authHeaders, HydrationConfig hydrationConfig,
                 IHydrationServiceCallbacks hydrationServiceCallbacks, ISandbox sandbox, IWebConfig webConfig);

    boolean shouldPollHydration();

    long getHydrationPollTime();
}
