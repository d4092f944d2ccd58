/*
 * Stores tracked events in a local database and sends them, grouped by topic, through the
 * dispatcher, reporting back to one listener. trackEvent writes to the database and asks the
 * listener for a flush once the stored count passes the limit; the listener is expected to call
 * flush. flush takes a snapshot of all events, dispatches each topic, tracks each topic's result
 * in a shared map and reports once every topic has answered. The isFlushing flag keeps a second
 * flush from starting until the current one is reported complete. Each instance also registers a
 * local broadcast receiver that hands incoming mobile component events to an async task.
 */
package com.intuit.analytics.intuitintegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.analytics.ConfigurationV2;
import com.intuit.analytics.IAConfiguration;
import com.intuit.analytics.IAConfigurationV2;
import com.intuit.analytics.IAException;
import com.intuit.analytics.IAIntegration;
import com.intuit.analytics.IAIntuitIntegrationConfigV2;
import com.intuit.analytics.IALogger;
import com.intuit.analytics.IAMobileComponentEventListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Integration that stores events in a local database
 * and dispatches them to the trinity back end.
 */
public class IAIntuitIntegration extends IAIntegration {

    /*
     * Name of the integration entry in the configuration
     */
    private static final String TRINITY_INTEGRATION = "trinity";
    /**
     * Holds both the queued events and the session properties; flush, hasEvents and the size check
     * in trackEvent all read from it.
     */
    private IAIntuitIntegrationDatabase database;
    private IAIntuitIntegrationTrinityDispatcher dispatcher;

    /**
     * The "trinity" entry of the configuration, read only in the constructors; it supplies the
     * default topic for trackEvent.
     */
    private IAIntuitIntegrationConfigV2 intuitIntergration;

    private IAMobileComponentEventListener mobileComponentEventListener;
    /**
     * Set by IntuitAnalytics to itself; while null, flush-required and flush-completed
     * notifications are dropped.
     */
    private IAIntuitIntegrationListener intuitIntegrationListener;

    /**
     * Threshold compared with a strict greater-than: with 100, storing the 101st event triggers
     * flushRequired, and every later event while the count stays above 100 triggers it again.
     */
    private long maximumEventCount = 100;
    /**
     * Set at the start of flush and cleared only in notifyFlushingIsCompleted, so a flush whose
     * responses never arrive blocks all later flushes.
     */
    private boolean isFlushing = false;


    public IAIntuitIntegration(Context androidContext, IAConfiguration configuration, IAIntuitIntegrationDatabase database, IAIntuitIntegrationTrinityDispatcher dispatcher) throws IAException {
        super(androidContext, configuration);
        this.database = database;
        this.dispatcher = dispatcher;
        // The cast relies on getIntegrationAsObject returning an IAIntuitIntegrationConfigV2 for
        // the "trinity" key.
        intuitIntergration = (IAIntuitIntegrationConfigV2)  ConfigurationV2.getInstance().getIntegrationAsObject(TRINITY_INTEGRATION, configuration, IAIntuitIntegrationConfigV2.class);
        // Registration happens once per instance, so each instance gets its own receiver for the
        // same action.
        registerMobileEventBroadcast(androidContext);

    }
    public IAIntuitIntegration(Context androidContext, IAConfigurationV2 configuration, IAIntuitIntegrationDatabase database, IAIntuitIntegrationTrinityDispatcher dispatcher) throws IAException {
        super(androidContext, configuration);
        this.database = database;
        this.dispatcher = dispatcher;
        intuitIntergration = (IAIntuitIntegrationConfigV2)  ConfigurationV2.getInstance().getIntegrationAsObject(TRINITY_INTEGRATION, configuration, IAIntuitIntegrationConfigV2.class);
        registerMobileEventBroadcast(androidContext);

    }

    public IAIntuitIntegration(Context androidContext, IAConfiguration configuration) throws IAException {
        // Builds the default database, named "IntuitAnalytics" at version 2, and a dispatcher from
        // the same configuration.
        this (androidContext, configuration, new IAIntuitIntegrationDatabase(androidContext, "IntuitAnalytics", 2, configuration), new IAIntuitIntegrationTrinityDispatcher(androidContext, configuration));
    }

    public IAIntuitIntegration(Context androidContext, IAConfigurationV2 configuration) throws IAException {

        this (androidContext, configuration, new IAIntuitIntegrationDatabase(androidContext, "IntuitAnalytics", 2, configuration), new IAIntuitIntegrationTrinityDispatcher(androidContext, configuration));
    }

    /**
     * Sets a mobile component event listener, which will react to mobile events
     *
     * @param mobileComponentEventListener setting of listener that will respond to
     * mobile events
     */
    public void setMobileComponentEventListener(IAMobileComponentEventListener mobileComponentEventListener) {
        this.mobileComponentEventListener = mobileComponentEventListener;
    }

    public void setIntuitIntegrationListener(IAIntuitIntegrationListener intuitIntegrationListener) {
        this.intuitIntegrationListener = intuitIntegrationListener;
    }

    @Override
    public void trackEvent(String name, Map<String, Object> properties) {
        trackEvent(name, properties, intuitIntergration.getTopic());
    }

    /*
     * Stores the event under the given topic and asks the listener for a flush
     * once the stored event count exceeds the maximum.
     */
    public void trackEvent(String name, Map<String, Object> properties, String topic) {

        // The unique id comes from the current configuration, so after overrideConfiguration new
        // events carry the new id.
        database.trackEvent(name, this.configuration.getUniqueId(), properties, topic);

        long eventCount = database.getEventCount();

        // The count is read after the insert, so it includes the event just stored.
        if (eventCount > maximumEventCount) {

            notifyIAIntuitIntegrationListenerFlushRequired(eventCount);
        }
    }

    /**
     * IntuitAnalytics calls this after a successful flush to decide whether to stop its dispatch
     * timer.
     */
    public boolean hasEvents() {
        long eventCount = database.getEventCount();
        return (eventCount > 0);
    }

    public void trackSessionProperty(String property, String value) {

        database.trackSessionProperty(property, value);
    }

    @Override
    public void flush() {
        if (!isFlushing) {
            isFlushing = true;
            // Snapshot of the stored events; events tracked after this point stay in the database
            // for the next flush.
            final IAIntuitIntegrationDatabaseEventResponse eventResponse = database.getAllEvents();
            if (eventResponse.eventsSeparatedByTopic() == null || eventResponse.eventsSeparatedByTopic().isEmpty()) {
                //There are no events to flush, consider the flushing to be complete.
                notifyFlushingIsCompleted(null);
            } else {
                // Per-topic state: null means still waiting, true means sent and deleted, false
                // means failed.
                final HashMap<String, Boolean> topicsCompletedMap = new HashMap<>();
                for (String topic : eventResponse.eventIdsSeparatedByTopic().keySet()) {
                    topicsCompletedMap.put(topic, null);
                }
                for(final String topic : eventResponse.eventsSeparatedByTopic().keySet()) {
                    // Session properties are re-read for each topic, so every batch carries the
                    // values current at dispatch time.
                    Map<String, String> sessionProperties = database.getAllSessionProperties();
                    List topicEvents = eventResponse.eventsForTopic(topic);
                    dispatcher.dispatch(topic, sessionProperties, topicEvents, new ResponseStatusListener() {
                        @Override
                        public void onResponse(int statusCode) {
                            // Only 200 counts as success; any other status, 204 included, marks
                            // the topic failed and keeps its events.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                IALogger.logDebug("Events were flushed. Going to delete events.");
                                // Deletes only the ids from the snapshot, so events stored during
                                // the dispatch are kept.
                                database.deleteEventsById(eventResponse.eventIdsForTopic(topic));
                                topicsCompletedMap.put(topic, true);
                            }else{
                                topicsCompletedMap.put(topic, false);
                            }
                            // Completion needs every topic to be non-null; with topics A and B, A
                            // returning 200 gives {A:true, B:null} and waits, then B returning 500
                            // gives {A:true, B:false}, which completes with errors.
                            if (isFlushingCompleted(topicsCompletedMap)) {
                                //All the topics have been completed.
                                notifyFlushingIsCompleted(topicsCompletedMap);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            //The dispatch failed. Notify that the flush is complete and another flush will follow later.
                            IALogger.logDebug("Events were not flushed.  Marking this flush request as complete so we'll try again.");
                            // Unlike onResponse, this reports completion at once without waiting
                            // for other topics; the result is false because this topic is now
                            // false.
                            topicsCompletedMap.put(topic, false);
                            notifyFlushingIsCompleted(topicsCompletedMap);
                        }
                    });
                }
            }
        }else{
            IALogger.logInfo("Ignoring flush request since a flush is in progress.");
        }
    }

    private boolean isFlushingCompleted(HashMap<String,Boolean> topicsCompletedMap){
        // A topic with a null value has not answered yet.
        return !topicsCompletedMap.containsValue(null);
    }

    private boolean flushingCompletedWithoutErrors(HashMap<String,Boolean> topicsCompletedMap){
        // A single false among the topics makes the whole flush count as failed.
        return !topicsCompletedMap.containsValue(false);
    }

    private void notifyFlushingIsCompleted(HashMap<String, Boolean> topicsCompletedMap){
        // The flag is cleared before the listener is called, so the listener may start another
        // flush from inside the callback.
        isFlushing = false;
        // A null map means there was nothing to send; this is reported as success, which lets
        // IntuitAnalytics stop its timer when the database is empty.
        if(topicsCompletedMap==null){
            notifyIAIntuitIntegrationListenerFlushCompleted(true);
        }else {
            notifyIAIntuitIntegrationListenerFlushCompleted(
                    flushingCompletedWithoutErrors(topicsCompletedMap));
        }
    }

    private void notifyIAIntuitIntegrationListenerFlushCompleted(boolean flushedWithoutErrors) {
        if (intuitIntegrationListener != null) {
            intuitIntegrationListener.flushCompleted(this, flushedWithoutErrors);
        }
    }

    private void notifyIAIntuitIntegrationListenerFlushRequired(long eventCount) {
        if (intuitIntegrationListener != null) {
            intuitIntegrationListener.flushRequired(this, eventCount);
        }
    }


	/*---------------------------------------
	 *    Local mobile event broadcast
	 *---------------------------------------
	 */

    /*
     * Setting up a listener so we can tap into this
     * event broadcaster for mobile events.
     */
    private void registerMobileEventBroadcast(Context androidContext) {
        // LocalBroadcastManager delivers only intents sent within this app's process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(androidContext);

        MobileComponentEventBroadcastReceiver broadcastReceiver = new MobileComponentEventBroadcastReceiver();
        broadcastReceiver.setIntuitIntegration(this);

        // Only intents whose action is exactly "MobileComponentEvent" reach this receiver.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("MobileComponentEvent"));
    }

    /*
     * Broadcast reciever for mobile events
     * from mobile component events.
     */
    class MobileComponentEventBroadcastReceiver extends BroadcastReceiver {

        private IAIntuitIntegration intuitIntegration;

        private void setIntuitIntegration(IAIntuitIntegration intuitIntegration) {
            this.intuitIntegration = intuitIntegration;
        }
        /* (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Topic and event name may be null if the sender left those extras out; they are
            // passed on unchanged.
            String topic = intent.getStringExtra("topic");
            String eventName = intent.getStringExtra("event_name");
            Map<String, Object> eventProperties = (Map<String, Object>) intent.getSerializableExtra("event_properties");
            // Missing properties become an empty map, so the async task never receives null
            // properties.
            if (eventProperties == null) {
                eventProperties = new HashMap<>();
            }
            MobileComponentEventAsyncTask.Params params = new MobileComponentEventAsyncTask.Params();
            params.eventName = eventName;
            params.eventProperties = eventProperties;
            params.eventTopic = topic;
            // Reads the outer instance's listener when each broadcast arrives, so a later
            // setMobileComponentEventListener call applies to events received after it.
            params.mobileComponentEventListener = mobileComponentEventListener;
            params.intuitIntegration = intuitIntegration;

            new MobileComponentEventAsyncTask().execute(params);
        }

        private boolean valid(String string) {
            return (string != null && string.trim().length() > 0);
        }
    }

    /**
     * Override the configuration the default configurations cannot be changed
     *
     * @param configuration the new configuration you want to change to
     * @throws IAException if try to changes unchangeable ones
     */
    @Override
    public void overrideConfiguration(IAConfiguration configuration) throws IAException{

        // A null configuration is ignored without an error.
        if(configuration !=null){
            overrideConfiguration(ConfigurationV2.getInstance().convertToV2(configuration));
        }
    }

    /**
     * Override the configuration the default configurations cannot be changed
     *
     * @param configuration the new configuration you want to change to
     * @throws IAException if try to change unchangeable ones
     */
    @Override
    public void overrideConfiguration(IAConfigurationV2 configuration) throws IAException{
        // Only the configuration reference and the dispatcher are updated; the trinity settings
        // and its topic keep the values read at construction.
        this.configuration  = configuration;
        dispatcher.overrideConfig(configuration);
    }
}
