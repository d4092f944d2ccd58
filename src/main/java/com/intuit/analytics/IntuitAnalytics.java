package com.intuit.analytics;

import android.content.Context;

import com.intuit.analytics.intuitintegration.IAIntuitIntegration;
import com.intuit.analytics.intuitintegration.IAIntuitIntegrationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main class used for tracking events.  The building block in how events are
 * collected and sent to the back end to be analyzed.
 */

public class IntuitAnalytics implements IAIntuitIntegrationListener {

    private List<IAIntegration> externalIntegrations;
    private IAIntuitIntegration intuitIntegration;

    private static final String LOG_TAG = "IntuitAnalytics";

    /*
     * These are instance variables that keep track of the timer which if
     * started will report on events.
     */
    private Timer dispatchTimer;
    private boolean dispatchTimerStarted = false;

    private IAMobileComponentEventListener mobileComponentEventListener;
    private IAConfigurationV2 configuration;


    /**
     * Main constructor that every other overload ends in. The configuration is validated on a
     * private copy, so later changes the caller makes to its own object do not reach this
     * instance. Registering as the integration's listener comes last and is what lets
     * flushRequired and flushCompleted drive the dispatch timer.
     */
    public IntuitAnalytics(Context androidContext, IAConfigurationV2 configuration, IAIntuitIntegration intuitIntegration, List<IAIntegration> externalIntegrations) throws IAException {
        // Set before anything else, so the logging done during copying and validation already
        // follows the configured debug flag.
        IALogger.setDebug(configuration.isDebug());
        this.configuration = getNewInstance(configuration);
        ConfigurationV2.getInstance().validateConfiguration(this.configuration);
        this.intuitIntegration = intuitIntegration;
        this.externalIntegrations = externalIntegrations;
        this.intuitIntegration.setIntuitIntegrationListener(this);
    }

    /**
     * Creates an instance of IntuitAnalytics.
     *
     * @param androidContext used by this library to get information on the device
     * and its settings
     * @param configuration Information that is unique to the application, see the
     * contructor for more information.
     * @param intuitIntegration the Intuit integration events are tracked with.
     * @param externalIntegrations list of integrations to other solutions.
     * @throws IAException if miss required configuration items
     */
    public IntuitAnalytics(Context androidContext, IAConfiguration configuration, IAIntuitIntegration intuitIntegration, List<IAIntegration> externalIntegrations) throws IAException {
        // An old-style configuration is converted to V2 once here, and the same conversion is used
        // again in overrideConfiguration.
        this(androidContext,ConfigurationV2.getInstance().convertToV2(configuration), intuitIntegration,externalIntegrations);
    }
    /**
     * Creates an instance of IntuitAnalytics.
     *
     * @param androidContext used by this library to get information on the device
     * and its settings
     * @param configuration Information that is unique to the application, see the
     * contructor for more information.
     * @param externalIntegrations list of integrations to other solutions.
     * @throws IAException if miss required configuration items
     */

    public IntuitAnalytics(Context androidContext, IAConfiguration configuration, List<IAIntegration> externalIntegrations ) throws IAException {

        // The default Intuit integration is built from the unconverted configuration. Only the
        // instance's own copy goes through convertToV2 in the constructor it delegates to.
        this(androidContext, configuration , new IAIntuitIntegration(androidContext, configuration), externalIntegrations);
    }

    /**
     * Creates an instance of IntuitAnalytics.
     *
     * @param androidContext used by this library to get information on the device
     * and its settings
     * @param configuration Information that is unique to the application, see the
     * contructor for more information.
     * @param externalIntegrations list of integrations to other solutions.
     * @throws IAException if miss required configuration items
     */

    public IntuitAnalytics(Context androidContext, IAConfigurationV2 configuration, List<IAIntegration> externalIntegrations ) throws IAException {
        this(androidContext, configuration , new IAIntuitIntegration(androidContext, configuration), externalIntegrations);
    }
    /**
     * Creates an instance of IntuitAnalytics without external integrations.
     *
     * @param androidContext used by this library to get information on the device
     * and its settings.
     * @param configuration Information that is unique to the application, see the
     * contructor for more information.
     * @throws IAException if miss required configuration items
     */

    public IntuitAnalytics(Context androidContext, IAConfiguration configuration) throws IAException {
        // A null list is allowed and means no external integrations. addIntegration creates the
        // list lazily the first time one is added.
        this(androidContext, configuration, null);
    }

    /**
     * Creates an instance of IntuitAnalytics without external integrations.
     *
     * @param androidContext used by this library to get information on the device
     * and its settings.
     * @param configuration Information that is unique to the application, see the
     * contructor for more information.
     * @throws IAException if miss required configuration items
     */

    public IntuitAnalytics(Context androidContext, IAConfigurationV2 configuration) throws IAException {
        this(androidContext, configuration, null);
    }


    /**
     * Tracks an event without properties, sending it to the external solutions too.
     *
     * @param name the unique name of the event, the name cannot be NULL.
     */
    public void trackEvent(String name) {

        trackEvent(name, null, true);
    }

    /**
     * Tracks an event which will result in a log statement if debug.  This method
     * will kick off a asynchronous task which will add the event to a database
     * located on the local device. If both sendToSegment parameter is true then,
     * the event will be sent to the external solutions. The event which the
     * user is tracking is not overloaded as a parameter, but is a top level
     * method.
     *
     * @param name the unique name of the event, the name cannot be NULL. For
     *             convention's sake it is best practice to have the name be formatted
     *             in the following manner: Noun_Verb for instance: Button_Clicked,
     *             Cart_Modified etc.
     * @param sendToSegment if this event if this flag is true then the event
     *                      will be sent to the external solutions
     */
    public void trackEvent(String name, boolean sendToSegment) {

        trackEvent(name, null, sendToSegment);
    }

    /**
     * Tracks an event with some key value pairs in the properties.  This method
     * will kick off a asynchronous task which will add the event to a database
     * located on the local device. The event which the user is tracking is not
     * overloaded as a parameter, but is a top level method.
     *
     * @param name the unique name of the event, the name cannot be NULL. For
     *             convention's sake it is best practice to have the name be formatted
     *             in the following manner: Noun_Verb for instance: Button_Clicked,
     *             Cart_Modified etc.
     * @param properties a set of key value pairs in a java Map,  values
     *                   by which an event can be tracked, disaggregated in our
     *                   back end for reporting purposes.
     */

    public void trackEvent(String name, Map<String, Object> properties) {

        trackEvent(name, properties, true);
    }

/**
     * Tracks an event with some key value pairs in the properties.  This method
     * will kick off a asynchronous task which will add the event to a database
     * located on the local device.  The event which the user is tracking is not
     * overloaded as a parameter, but is a top level method.
     *
     * @param name the unique name of the event, the name cannot be NULL. For
     *             convention's sake it is best practice to have the name be formatted
     *             in the following manner: Noun_Verb for instance: Button_Clicked,
     *             Cart_Modified etc.
     * @param properties a set of key value pairs in a Java HashMap,  values
     *                   by which an event can be tracked, disaggregated in our
     *                   back end for reporting purposes.
     * @param additionalProperties a set of key value pairs in a specific java HashMap,
     *                   which are added to the properties.
     */
    public void trackEvent(String name, final Map<String, Object> properties, Map<String, Object> additionalProperties) {
        // This changes the caller's properties map in place, and any keys in additionalProperties
        // overwrite keys with the same name. The properties map must be non-null and modifiable.
        properties.putAll(additionalProperties);
        trackEvent(name, properties, true);
    }

    /**
     * Tracks an identify event with some key value pairs.
     * This method will kick off a asynchronous task and will add the event to a database
     * on the local device.
     *
     * @param properties a set of key value pairs in a java Map,  values
     *                   by which a user can be identified, disaggregated in our
     *                   back end for reporting purposes.
     */
    public void trackIdentifyEvent(Map<String, Object> properties) {

        trackIdentifyEvent(properties, true);
    }

    /**
     * Tracks an identify event with some key value pairs.
     * This method will kick off a asynchronous task and will add the event to a database
     * on the local device.
     *
     * @param properties a set of key value pairs in a java Map,  values
     *                   by which a user can be identified, disaggregated in our
     *                   back end for reporting purposes.
     * @param sendToSegment if this event if this flag is true the event will be tracked
     *                   by external solutions
     */
    public void trackIdentifyEvent(Map<String, Object> properties, boolean sendToSegment) {

        // Identify events go through the ordinary event path, named after the IDENTIFY event type.
        // They differ only by that name.
        String name = EventType.IDENTIFY.toString();
        trackEvent(name, properties, sendToSegment);
    }


    /**
     * Tracks an event with some key value pairs in the properties.  This method
     * will kick off a asynchronous task which will add the event to a database
     * located on the local device. The event which the user is tracking is not
     * overloaded as a parameter, but is a top level method.
     *
     *
     * @param name the unique name of the event, the name cannot be NULL. For
     *             convention's sake it is best practice to have the name be formatted
     *             in the following manner: Noun_Verb for instance: Button_Clicked,
     *             Cart_Modified etc.
     * @param properties a set of key value pairs in a java Map,  values
     *                   by which an event can be tracked, disaggregated in our
     *                   back end for reporting purposes.
     * @param sendToSegment if this event if this flag is true the event will be tracked
     *                   by external solutions
     */
    public void trackEvent(final String name, final Map<String, Object> properties, final boolean sendToSegment) {

        // Logged on the calling thread before the work is queued, so the log order follows the
        // call order even though storage happens later.
        IALogger.logInfo("Track event: " + name + " properties: " + properties + " sendToSegment: " + sendToSegment + " externalIntegerations: " + externalIntegrations);

        // Storage and forwarding run off the calling thread. The properties map is captured by
        // reference, so if the caller changes it after this returns, the stored event can change
        // with it.
        executeAsync(new IAGenericAsyncTask.ExecutionBody() {
            @Override
            public void execute() {
                // The Intuit integration always records the event, whatever sendToSegment says.
                // The flag only decides whether external integrations get it.
                intuitIntegration.trackEvent(name, properties);
                if (sendToSegment && externalIntegrations != null && externalIntegrations.size() > 0) {
                    // This iterates the live list. If addIntegration or removeIntegration runs on
                    // another thread during the loop, the loop can fail.
                    for (IAIntegration externalIntegration : externalIntegrations) {
                        externalIntegration.trackEvent(name, properties);
                    }
                }
            }
        });

        // Every tracked event makes sure the periodic flush is running. flushCompleted stops the
        // timer once the database is empty, and the next event restarts it.
        startDispatchTimer();
    }

    /**
     * Intuit Analytics library will allow for session properties to
     * be added to the SDK and these can be used at any time and will
     * be reported along with the events you track.
     *
     * @param property the name of the property you are setting or adding
     * @param value the unique value you are setting if a property with that name
     *              already exists it will replace the existing value.
     */
    public void trackSessionProperty(final String property, final String value) {
        IALogger.logInfo("Track session property: "+property+" value: "+value);
        executeAsync(new IAGenericAsyncTask.ExecutionBody() {
            @Override
            public void execute() {
                intuitIntegration.trackSessionProperty(property, value);
            }
        });
    }

    /**
     * This is used if you want to react to mobile events from the engagement
     * portion of the Intuit Analytics Library.
     *
     * @param mobileComponentEventListener protocol which can be set if you want
     *                                     to track events to an additional backend.
     */
    public void setMobileComponentEventListener(IAMobileComponentEventListener mobileComponentEventListener) {
        this.mobileComponentEventListener = mobileComponentEventListener;
        this.intuitIntegration.setMobileComponentEventListener(mobileComponentEventListener);
    }


    /**
     * Used to add an integration to other solutions
     *
     * @param externalIntegration adds this integration to the list of integrations
     * added previously
     */
    public void addIntegration(IAIntegration externalIntegration) {

        // A null integration is logged and ignored instead of being stored, so the loops that walk
        // the list never meet a null entry.
        if (externalIntegration == null) {
            IALogger.logError("Integration is NULL");
            return;
        }
        if (externalIntegrations == null) {
            externalIntegrations = new ArrayList<>();
        }
        externalIntegrations.add(externalIntegration);
    }

    /**
     * Used to remove an integration to other solutions.
     *
     * @param externalIntegration will remove this integration to the list of
     * integrations added previously
     */
    public void removeIntegration(IAIntegration externalIntegration) {

        if (externalIntegration == null) {
            IALogger.logError("Integration is NULL");
            return;
        }
        if (externalIntegrations != null) {
            // Removal uses equals, so only the first matching entry is removed if the same
            // integration was added twice.
            externalIntegrations.remove(externalIntegration);
        }
    }
	

    /**
     * Flushes the events currently stored in the database to the Intuit Analytics
     * back end and flushes the external integrations, kicked off by an asynchronous task.
     */
    private synchronized void flush(){

        IALogger.logInfo("Flush events");

        // The flush runs asynchronously. The synchronized keyword only covers queuing the task,
        // not the flush itself.
        executeAsync(new IAGenericAsyncTask.ExecutionBody() {
            @Override
            public void execute() {

                // Overlap is handled inside the Intuit integration: a flush that arrives while
                // another is running is ignored there. External integrations are flushed every
                // time regardless.
                intuitIntegration.flush();

                if (externalIntegrations != null && externalIntegrations.size() > 0) {

                    for (IAIntegration externalIntegration : externalIntegrations) {

                        externalIntegration.flush();
                    }
                }
            }
        });
    }

    private void timerBasedFlush() {
        IALogger.logInfo("Flush called by dispatch timer.");
        flush();
    }

    private synchronized void startDispatchTimer() {
        // This guard keeps at most one timer running. It is reset only in stopDispatchTimer.
        if (!dispatchTimerStarted) {

            IALogger.logInfo("Dispatch timer started. (Interval " + configuration.getDispatchConfiguration().getDispatchInterval() + " seconds).");
            // The interval is configured in seconds and Timer expects milliseconds. For example,
            // 30 seconds becomes a 30000 ms initial delay and period.
            long dispatchInMSeconds = configuration.getDispatchConfiguration().getDispatchInterval() * 1000;

            /*
             * Setup a timer that repeats with the configured dispatch interval.
             * The method that does the actual reporting is timerBasedFlush();
             */
            dispatchTimer = new Timer();
            // The first flush comes one full interval after the timer starts, not immediately.
            dispatchTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
					 /*
					  * Dispatch timer calls this method to flush
					  * events to Intuit Analytics Library.
					  */
                    timerBasedFlush();
                }
            }, dispatchInMSeconds, dispatchInMSeconds);

            dispatchTimerStarted = true;
        }
    }

    /**
     * This method is not synchronized. It can run on the flush-completion path while
     * startDispatchTimer runs on a tracking thread.
     */
    private void stopDispatchTimer() {

        if (dispatchTimer != null) {
            // A cancelled Timer cannot be scheduled again, which is why startDispatchTimer creates
            // a new Timer each time it starts one.
            dispatchTimer.cancel();
            dispatchTimerStarted = false;
        }
    }

    /**
     * Each call creates a new task instance, because an async task can be executed only once.
     */
    private void executeAsync(IAGenericAsyncTask.ExecutionBody executionBody) {
        IAGenericAsyncTask.Params params = new IAGenericAsyncTask.Params();
        params.executionBody = executionBody;
        new IAGenericAsyncTask().execute(params);
    }

    /*
     * (non-Javadoc)
     * @see com.intuit.analytics.intuitintegration.IAIntuitIntegrationListener#flushCompleted(com.intuit.analytics.intuitintegration.IAIntuitIntegration, boolean)
     */
    @Override
    public void flushCompleted(IAIntuitIntegration intuitIntegration, boolean flushedWithoutErrors) {
        // The timer is stopped only when the flush succeeded and nothing is left stored. Otherwise
        // it keeps running and retries on the next interval.
        if (flushedWithoutErrors && (intuitIntegration.hasEvents() == false)) {
            IALogger.logInfo("Stopping dispatch timer as there are no events in the database.");
            stopDispatchTimer();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.intuit.analytics.intuitintegration.IAIntuitIntegrationListener#flushRequired(com.intuit.analytics.intuitintegration.IAIntuitIntegration, long)
     */
    @Override
    public void flushRequired(IAIntuitIntegration intuitIntegration, long eventCount) {

        IALogger.logDebug("Flush required notification.  Hit maximum event count: " + eventCount);
        // Called when the stored event count passes the maximum. It flushes right away instead of
        // waiting for the timer.
        flush();
    }

    /**
     * Over writes the configuration
     *
     * @param newConfiguration the configuration you want to change to
     * @throws IAException if tries to change the read only configurations
     */
    public void overrideConfiguration(IAConfiguration newConfiguration) throws IAException   {
        IALogger.logInfo("new Configuration: " +newConfiguration.toString());
        overrideConfiguration(ConfigurationV2.getInstance().convertToV2(newConfiguration));

    }

    /**
     * Over writes the configuration
     *
     * @param newConfiguration the configuration you want to change to
     * @throws IAException if tries to change the read only configurations
     */
    public void overrideConfiguration(IAConfigurationV2 newConfiguration) throws IAException   {
        IALogger.logInfo("new Configuration: " +newConfiguration.toString());
        // A user-provided dispatch interval is accepted only if it equals the interval already in
        // use, because the running timer keeps its original period. A null value leaves the
        // interval unchanged.
        if(newConfiguration.getDispatchConfiguration().getUserProvidedDispatchInterval() !=null && newConfiguration.getDispatchConfiguration().getUserProvidedDispatchInterval().intValue() != configuration.getDispatchConfiguration().getDispatchInterval() ){
            throw new IAException("dispatch interval cannot be overridden");
        }
        // Validation comes before anything is assigned, so an invalid configuration throws and
        // leaves this instance and its integrations untouched.
        ConfigurationV2.getInstance().validateConfiguration(newConfiguration);
        this.configuration = getNewInstance(newConfiguration);
        // The integrations get the caller's object itself, not the private copy made just above.
        this.intuitIntegration.overrideConfiguration(newConfiguration);
        if(externalIntegrations !=null){
            for (IAIntegration integration : externalIntegrations){
                integration.overrideConfiguration(newConfiguration);
            }
        }

    }

    /**
     * Builds a new configuration and new dispatch settings so this instance keeps its own values.
     * The additional properties and the integration entries are passed over as they are, not
     * rebuilt.
     */
    private IAConfigurationV2 getNewInstance(IAConfigurationV2 configurationFull) {
        IAConfigurationV2 configuration=new IAConfigurationV2();
        configuration.setDebug(configurationFull.isDebug());
        configuration.setAppId(configurationFull.getAppId());
        configuration.setOfferingId(configurationFull.getOfferingId());
        configuration.setAppName(configurationFull.getAppName());
        configuration.setAppVersion(configurationFull.getAppVersion());
        configuration.setDeviceId(configurationFull.getDeviceId());
        configuration.setUniqueId(configurationFull.getUniqueId());
        configuration.setAdditionalProperties(configurationFull.getAdditionalProperties());
        DispatchConfiguration dispatchConfiguration = new DispatchConfiguration();
        // Only the effective dispatch interval is copied. The user-provided interval is not
        // carried into the copy.
        dispatchConfiguration.setDispatchInterval(configurationFull.getDispatchConfiguration().getDispatchInterval());
        configuration.setDispatchConfiguration(dispatchConfiguration);
        configuration.setIntergration(configurationFull.getIntergration());
        return configuration;
    }

}
