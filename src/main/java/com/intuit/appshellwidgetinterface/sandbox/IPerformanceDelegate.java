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
public interface IPerformanceDelegate extends IDelegate{
    /**
     * Used to start a counter metric. Caller will need to pass in a dictionary of settings and a key.
     * @param key CI metric key name.
     * @param extensionSettings  Extension settings to apply to metrics.
     * @param callback A callback that receives the CI.
     */
    void createCounterCustomerInteraction( String key, Map<String, String> extensionSettings,
                                           ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> callback  );

    /**
     * Used to start a counter metric. Caller will need to pass in a dictionary of settings and a key.
     * @param key CI metric key name.
     * @param extensionSettings  Extension settings to apply to metrics.
     * @param disableOptions Disable CI settings flag.
     * @param callback A callback that receives the CI.
     */
    void createCounterCustomerInteraction( String key, Map<String, String> extensionSettings,
                                           boolean disableOptions,
                                           ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> callback );

    /** Will create timed customer interaction.
     * @param key CI metric key name.
     * @param extensionSettings  Extension settings to apply to metrics.
     * @param callback A callback that receives the CI.
     */
    void createTimedCustomerInteraction( String key, Map<String, String> extensionSettings,
                                         ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> callback );

    /** Will create timed customer interaction.
     * @param key CI metric key name.
     * @param extensionSettings  Extension settings to apply to metrics.
     * @param disableOptions Disable CI settings flag.
     * @param callback A callback that receives the CI.
     */
    void createTimedCustomerInteraction( String key, Map<String, String> extensionSettings,
                                         boolean disableOptions,
                                         ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> callback );

    <T extends BaseMetric> void createCustomerInteraction( Class<T> type,
                                                           String key, Map<String, String> extensionSettings,
                                                           ICustomerInteractionCallback<CustomerInteraction<T>> callback );

    <T extends BaseMetric> void createCustomerInteraction( Class<T> type,
                                                           String key, Map<String, String> extensionSettings,
                                                           boolean disableHints,
                                                           ICustomerInteractionCallback<CustomerInteraction<T>> callback );

    /**
     * Ends the customer interaction with the given key.
     * @param key CI metric key name.
     * @param outcome Completion status of the CI.
     * @param degradation Whether the CI is degraded.
     * @param callback A callback that receives the CI.
     */
    void endCustomerInteraction( String key, CIStatus outcome, boolean degradation,
                                 ICustomerInteractionCallback<CustomerInteraction> callback );

    /** Looks up the customer interaction with the given key.
     *
     * @param key  The specified CI with a key.
     * @param callback A callback that receives the CI.
     */
     void getCustomerInteraction( String key, ICustomerInteractionCallback<CustomerInteraction> callback );

    /** Sends the given event.
     * @param event The event to be sent.
     */
    void sendMetrics( PerformanceEvent event );

    /*
      Track an action that runs for a specific duration
      @param name Unique ID for this action
      @param executionStartTime Time when this action started
     */
    void trackActionStart( String name, Date executionStartTime );

    /*
     Track an action that runs for a specific duration
     @param name Unique ID for this action
     @param executionEndTime Time when this action ended
    */
    void trackActionEnd( String name, Date executionEndTime);
}
