package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICustomerInteractionCallback;
import com.intuit.appshellwidgetinterface.performance.BaseMetric;
import com.intuit.appshellwidgetinterface.performance.CIStatus;
import com.intuit.appshellwidgetinterface.performance.CounterMetric;
import com.intuit.appshellwidgetinterface.performance.CustomerInteraction;
import com.intuit.appshellwidgetinterface.performance.PerformanceEvent;
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric;

import java.util.Date;
import java.util.Map;

/**
 * Performance delegate
 */
public abstract class AbstractPerformanceDelegate extends BaseDelegate<AbstractPerformanceDelegate> implements IPerformanceDelegate {

    /**
     * Used to start a counter metric. Caller will need to pass in a dictionary of settings and a key.
     *
     * @param key                CI metric key name.
     * @param extensionSettings  Extension settings to apply to metrics.
     * @param extensionsCallback Callback that receives the CI.
     */
    @Override
    public abstract void createCounterCustomerInteraction( String key, Map<String, String> extensionSettings,
                                                           ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> extensionsCallback);

    /**
     * Used to start a counter metric. Caller will need to pass in a dictionary of settings and a key.
     *
     * @param key                CI metric key name.
     * @param extensionSettings  Extension settings to apply to metrics.
     * @param disableOptions     Disable CI settings flag.
     * @param extensionsCallback Callback that receives the CI.
     */
    @Override
    public abstract void createCounterCustomerInteraction( String key, Map<String, String> extensionSettings,
                                                           boolean disableOptions, ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> extensionsCallback);

    /**
     * The type parameter selects the metric class for the created CI; the counter and timed
     * variants fix it to CounterMetric or PerformanceMetric.
     */
    @Override
    public abstract <T extends BaseMetric> void createCustomerInteraction( Class<T> type,
                                                                           String key, Map<String, String> extensionSettings,
                                                                           ICustomerInteractionCallback<CustomerInteraction<T>> extensionsCallback );

    /**
     * Same as the overload above with an extra disableHints flag.
     */
    @Override
    public abstract <T extends BaseMetric> void createCustomerInteraction( Class<T> type,
                                                                           String key, Map<String, String> extensionSettings,
                                                                           boolean disableHints,
                                                                           ICustomerInteractionCallback<CustomerInteraction<T>> extensionsCallback );

    /** Will start a timed customer interaction with a key/name.
     * @param key CI metric key name.
     * @param extensionSettings Extension settings to apply to metrics.
     * @param extensionsCallback Callback that receives the CI.
     */
    @Override
    public abstract void createTimedCustomerInteraction(String key, Map<String, String> extensionSettings,
                                            ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> extensionsCallback);

    /** Will start a timed customer interaction with a key/name.
     * @param key CI metric key name.
     * @param extensionSettings Extension settings to apply to metrics.
     * @param disableOptions Disable CI settings flag.
     * @param extensionsCallback Callback that receives the CI.
     */

    @Override
    public abstract void createTimedCustomerInteraction(String key, Map<String, String> extensionSettings,
                                            boolean disableOptions, ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> extensionsCallback);

    /** Ends the CI with the given key.
     *
     * @param key  The specified CI with a key.
     * @param outcome Completion status of the current CI to be completed.
     * @param degradation Whether the CI is degraded.
     * @param extensionsCallback Callback that receives the CI.
     */
    @Override
    public abstract void endCustomerInteraction(String key,
                                                CIStatus outcome, boolean degradation,
                                                ICustomerInteractionCallback<CustomerInteraction> extensionsCallback);

    /** Looks up the CI with the given key.
     *
     * @param key  The specified CI with a key.
     * @param extensionsCallback Callback that receives the CI.
     */
    @Override
    public abstract void getCustomerInteraction(String key,
                                                ICustomerInteractionCallback<CustomerInteraction> extensionsCallback);

    /** Sends the given event.
     *
     * @param event The event to be sent.
     */
    @Override
    public abstract void sendMetrics( PerformanceEvent event );

    /**
     * Pairs with trackActionEnd through the same name; both take explicit times rather than
     * reading the clock.
     */
    @Override
    public abstract void trackActionStart(String name, Date executionStartTime);

    @Override
    public abstract void trackActionEnd(String name, Date executionEndTime);
}
