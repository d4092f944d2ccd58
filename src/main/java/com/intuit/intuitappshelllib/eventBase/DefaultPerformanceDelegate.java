/*
 * Keeps running timers in two maps keyed by name, one for customer interactions and one for
 * tracked actions, and turns each finished timer or plain metric event into an AppDMetricRequest
 * queued on AppDynamicsRT. Every creation overload ends in the generic createCustomerInteraction,
 * which stores a Timer. endCustomerInteraction and trackActionEnd remove that Timer and hand it to
 * buildRequest, which adds app fields from ConfigManager and sandbox context. The lifecycle
 * methods share mBackgroundTime: resumeAllTimersByForegrounding must run before
 * onBecameForeground, because the latter clears that time and the former then does nothing.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICustomerInteractionCallback;
import com.intuit.appshellwidgetinterface.performance.BaseMetric;
import com.intuit.appshellwidgetinterface.performance.CIStatus;
import com.intuit.appshellwidgetinterface.performance.CounterMetric;
import com.intuit.appshellwidgetinterface.performance.CustomerInteraction;
import com.intuit.appshellwidgetinterface.performance.PerformanceEvent;
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric;
import com.intuit.appshellwidgetinterface.sandbox.AbstractPerformanceDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.rum.AppDMetricRequest;
import com.intuit.intuitappshelllib.rum.AppDynamicsRT;
import com.intuit.intuitappshelllib.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the default Performance delegate. Customer interactions (CIs), metrics and tracked
 * actions become AppDMetricRequest events in the AppDynamics RUM item queue. Time spent in the
 * background is left out of the timers running meanwhile and flagged on them.
 */
public class DefaultPerformanceDelegate extends AbstractPerformanceDelegate {
    private static final String TAG = "DefaultPerformanceDelegate";
    /**
     * Error domain of every AppShellError this delegate reports through a callback.
     */
    private static final String ERROR_DOMAIN = "com.intuit.appshell";

    /** A running timer: its CI (or action start), and the background time it went through. */
    private static class Timer {
        /**
         * Null for tracked actions, which only need a start date.
         */
        final CustomerInteraction ci;
        /**
         * Read by trackActionEnd as the action's metric start; for customer interactions the
         * metric carries its own start time.
         */
        final Date start;
        /**
         * Milliseconds of background time subtracted from the reported duration; it adds up over
         * several background periods.
         */
        long interruptOffset = 0;
        /**
         * Once set it stays true for the timer's life, so a timer that ran through any background
         * period is reported as interrupted.
         */
        boolean backgroundInterrupt = false;

        Timer(CustomerInteraction ci, Date start) {
            this.ci = ci;
            this.start = start;
        }
    }

    /**
     * Keyed by interaction key; creating an interaction with a key already in use replaces the
     * earlier timer, which is then never sent.
     */
    private final Map<String, Timer> mInteractions = new ConcurrentHashMap<>();
    /**
     * Keyed by action name, with the same replacement rule as customer interactions.
     */
    private final Map<String, Timer> mActions = new ConcurrentHashMap<>();
    /**
     * Start of the current background period; it stays null until
     * interruptAllTimersByBackgrounding runs, and onBecameForeground clears it again.
     */
    private Date mBackgroundTime = null;

    /**
     * Without a sandbox, buildRequest leaves the source, widget, realm, user and host-app fields
     * empty.
     */
    public DefaultPerformanceDelegate() {
    }

    /**
     * The sandbox supplies the source and context delegate that buildRequest reads for every
     * request.
     */
    public DefaultPerformanceDelegate(ISandbox sandbox) {
        setSandbox(sandbox);
    }

    @Override
    public void createCounterCustomerInteraction(String key, Map<String, String> extensionSettings,
                                                 ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> callback) {
        // The shorter overloads pass false for the extra flag.
        createCounterCustomerInteraction(key, extensionSettings, false, callback);
    }

    @Override
    public void createCounterCustomerInteraction(String key, Map<String, String> extensionSettings, boolean disableOptions,
                                                 ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> callback) {
        createCustomerInteraction(CounterMetric.class, key, extensionSettings, disableOptions, callback);
    }

    @Override
    public void createTimedCustomerInteraction(String key, Map<String, String> extensionSettings,
                                               ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> callback) {
        createTimedCustomerInteraction(key, extensionSettings, false, callback);
    }

    @Override
    public void createTimedCustomerInteraction(String key, Map<String, String> extensionSettings, boolean disableOptions,
                                               ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> callback) {
        createCustomerInteraction(PerformanceMetric.class, key, extensionSettings, disableOptions, callback);
    }

    @Override
    public <T extends BaseMetric> void createCustomerInteraction(Class<T> type, String key, Map<String, String> extensionSettings,
                                                                 ICustomerInteractionCallback<CustomerInteraction<T>> callback) {
        createCustomerInteraction(type, key, extensionSettings, false, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseMetric> void createCustomerInteraction(Class<T> type, String key, Map<String, String> extensionSettings,
                                                                 boolean disableHints,
                                                                 ICustomerInteractionCallback<CustomerInteraction<T>> callback) {
        Date now = new Date();
        BaseMetric metric;
        // Compares Class identity, so subclasses of PerformanceMetric or CounterMetric are
        // rejected with OperationNotSupported and nothing is stored.
        if (type == PerformanceMetric.class) {
            // A timed metric starts now; its end is left null when it is created.
            metric = new PerformanceMetric(key, now, null);
        } else if (type == CounterMetric.class) {
            metric = new CounterMetric(key);
        } else {
            complete(callback, null, new AppShellError(ERROR_DOMAIN,
                    AppShellErrorCodes.AppShellErrorCode.OperationNotSupported.getValue(), "Unsupported metric type " + type));
            return;
        }
        // Copies the settings, so later changes to the caller's map do not reach the interaction's
        // info.
        Map<String, String> info = extensionSettings != null ? new HashMap<>(extensionSettings) : new HashMap<String, String>();
        CustomerInteraction ci = new CustomerInteraction(metric, info, null, false);
        mInteractions.put(key, new Timer(ci, now));
        Logger.logDebug(TAG, "created customer interaction " + key);
        // The cast holds because the metric was built for the same Class that fixed T.
        complete(callback, (CustomerInteraction<T>) ci, null);
    }

    @Override
    public void endCustomerInteraction(String key, CIStatus outcome, boolean degradation,
                                       ICustomerInteractionCallback<CustomerInteraction> callback) {
        // Removed before ending, so a second end with the same key reports "not found" instead of
        // sending the metric twice.
        Timer timer = key != null ? mInteractions.remove(key) : null;
        if (timer == null) {
            complete(callback, null, new AppShellError(ERROR_DOMAIN,
                    AppShellErrorCodes.AppShellErrorCode.OperationNotSupported.getValue(), "No customer interaction found for key " + key));
            return;
        }
        timer.ci.end(outcome, degradation);
        // The interaction itself is the event whose metric and additional info fill the request,
        // after end has been applied to it.
        AppDMetricRequest request = buildRequest(timer.ci, timer, Constants.CUSTOMER_INTERACTION);
        // A null outcome leaves ciStatus null.
        request.ciStatus = outcome != null ? outcome.toString() : null;
        request.degraded = degradation;
        insert(request);
        complete(callback, timer.ci, null);
    }

    @Override
    public void getCustomerInteraction(String key, ICustomerInteractionCallback<CustomerInteraction> callback) {
        // Lookup only; the interaction keeps running.
        Timer timer = key != null ? mInteractions.get(key) : null;
        if (timer == null) {
            complete(callback, null, new AppShellError(ERROR_DOMAIN,
                    AppShellErrorCodes.AppShellErrorCode.OperationNotSupported.getValue(), "No customer interaction found for key " + key));
        } else {
            complete(callback, timer.ci, null);
        }
    }

    @Override
    public void sendMetrics(PerformanceEvent event) {
        // Events without a metric are dropped with no log and no error.
        if (event == null || event.getMetric() == null) {
            return;
        }
        // No timer, so the request carries no interrupt flags or offset.
        insert(buildRequest(event, null, Constants.PERFORMANCE_EVENT));
    }

    @Override
    public void trackActionStart(String name, Date executionStartTime) {
        if (name != null) {
            // A missing start time defaults to now; starting the same name again restarts its
            // timer.
            mActions.put(name, new Timer(null, executionStartTime != null ? executionStartTime : new Date()));
        }
    }

    @Override
    public void trackActionEnd(String name, Date executionEndTime) {
        // Removed so that each start is matched by at most one reported end.
        Timer timer = name != null ? mActions.remove(name) : null;
        if (timer == null) {
            Logger.logDebug(TAG, "trackActionEnd without trackActionStart: " + name);
            return;
        }
        // A missing end time defaults to now.
        PerformanceMetric metric = new PerformanceMetric(name, timer.start, executionEndTime != null ? executionEndTime : new Date());
        insert(buildRequest(new PerformanceEvent<>(metric, new HashMap<String, String>()), timer, Constants.PERFORMANCE_EVENT));
    }

    /**
     * Drops every running CI and tracked action without sending them.
     */
    public void stopAllTimers() {
        // mBackgroundTime is left as it is, so a later onBecameForeground still sends the
        // background metric.
        mInteractions.clear();
        mActions.clear();
    }

    /**
     * Marks every running timer as interrupted by the app going to the background.
     */
    public void interruptAllTimersByBackgrounding(Date date) {
        // Only timers running now are flagged; a timer created while in the background gets no
        // flag and no offset.
        mBackgroundTime = date;
        for (Timer timer : mInteractions.values()) {
            timer.backgroundInterrupt = true;
        }
        for (Timer timer : mActions.values()) {
            timer.backgroundInterrupt = true;
        }
    }

    /**
     * Takes the time spent in the background out of every timer that ran through it.
     */
    public void resumeAllTimersByForegrounding(Date date) {
        // Does nothing when no background start is recorded, including after onBecameForeground
        // has already cleared it.
        if (mBackgroundTime == null || date == null) {
            return;
        }
        // Clamped at zero. Example: background at 1000 ms and foreground at 4000 ms add 3000 to
        // each flagged timer.
        long offset = Math.max(0, date.getTime() - mBackgroundTime.getTime());
        for (Timer timer : mInteractions.values()) {
            if (timer.backgroundInterrupt) timer.interruptOffset += offset;
        }
        for (Timer timer : mActions.values()) {
            if (timer.backgroundInterrupt) timer.interruptOffset += offset;
        }
    }

    /**
     * Sends how long the app stayed in the background as the appLifeCycleBackground metric.
     */
    public void onBecameForeground(Date date) {
        // Only the first call after a background period sends anything.
        if (mBackgroundTime == null || date == null) {
            return;
        }
        PerformanceMetric metric = new PerformanceMetric(Constants.AppLifeCycleBackground, mBackgroundTime, date);
        // Cleared before sending, so a repeat call sends nothing and a later resume call returns
        // early.
        mBackgroundTime = null;
        sendMetrics(new PerformanceEvent<>(metric, new HashMap<String, String>()));
    }

    /**
     * Timer is null for plain metric events; eventType separates customer interactions from
     * performance events.
     */
    private AppDMetricRequest buildRequest(PerformanceEvent event, Timer timer, String eventType) {
        AppDMetricRequest request = new AppDMetricRequest();
        BaseMetric metric = event.getMetric();
        request.eventType = eventType;
        request.timerName = metric.getName();
        // A BaseMetric that is neither a performance nor a counter metric gets no metricType and
        // no values.
        if (metric instanceof PerformanceMetric) {
            PerformanceMetric performanceMetric = (PerformanceMetric) metric;
            request.metricType = Constants.PERFORMANCE_METRIC;
            long interruptOffset = timer != null ? timer.interruptOffset : 0;
            // Example: getDuration 5000 with an offset of 2000 gives 3000; an offset of 6000 gives
            // 0 instead of a negative value.
            request.durationMilS = (float) Math.max(0, performanceMetric.getDuration() - interruptOffset);
            request.startTime = format(performanceMetric.getStartTime());
            request.endTime = format(performanceMetric.getEndTime());
        } else if (metric instanceof CounterMetric) {
            request.metricType = Constants.COUNTER_METRIC;
            // The count is cast to int.
            request.count = (int) ((CounterMetric) metric).getCount();
        }
        if (timer != null) {
            // Both interrupt flags take the same value.
            request.hadBackgroundInterrupt = timer.backgroundInterrupt;
            request.interrupted = timer.backgroundInterrupt;
            request.interruptOffset = timer.interruptOffset;
        }
        // Any of these keys missing from the additional info leaves its field null.
        Map<String, String> info = event.getAdditionalInfo();
        if (info != null) {
            request.networkType = info.get(Constants.NETWORK_TYPE);
            request.hydrationName = info.get(Constants.HYDRATION);
            request.webshellName = info.get(Constants.WEBSHELL);
        }
        // Read from the ConfigManager singleton each time a request is built.
        request.appId = ConfigManager.getInstance().getAppID();
        request.appName = ConfigManager.getInstance().getAppName();
        request.appVersion = ConfigManager.getInstance().getAppVersion();
        ISandbox sandbox = getSandbox();
        if (sandbox != null) {
            if (sandbox.getSource() != null) {
                request.source = sandbox.getSource().name();
            }
            IContextDelegate contextDelegate = sandbox.getContextDelegate();
            if (contextDelegate != null) {
                // If a context getter throws, the fields already filled stay set, and the request
                // is still queued.
                try {
                    IContextDelegate.WidgetInfo widgetInfo = contextDelegate.getWidgetInfo();
                    if (widgetInfo != null) {
                        request.widgetId = widgetInfo.widgetId;
                        request.widgetVersion = widgetInfo.widgetVersion;
                    }
                    IContextDelegate.RealmInfo realmInfo = contextDelegate.getRealmInfo();
                    if (realmInfo != null) {
                        request.realmId = realmInfo.realmId;
                        request.region = realmInfo.realmCountryCode;
                    }
                    IContextDelegate.UserInfo userInfo = contextDelegate.getUserInfo();
                    if (userInfo != null) {
                        request.userId = userInfo.userId;
                    }
                    IContextDelegate.HostAppInfo hostAppInfo = contextDelegate.getHostAppInfo();
                    if (hostAppInfo != null) {
                        request.sku = hostAppInfo.sku;
                        request.offeringId = hostAppInfo.offeringID;
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "Unable to read context for metric: " + e);
                }
            }
        }
        return request;
    }

    /**
     * Catches Throwable, so a missing or failing queue costs only this metric and the exception
     * does not reach the caller.
     */
    private void insert(AppDMetricRequest request) {
        try {
            AppDynamicsRT.INSTANCE.appDynamicsRTItemQueue.insertObject(request);
        } catch (Throwable e) {
            // No queue yet (initialize not run, or it failed): the metric is only logged.
            Logger.logError(TAG, "Unable to queue metric " + request.timerName + ": " + e);
        }
    }

    private static String format(Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; it produces
        // UTC ISO-8601 with milliseconds and a literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private static <C> void complete(ICustomerInteractionCallback<C> callback, C interaction, AppShellError error) {
        if (callback != null) {
            callback.onComplete(interaction, error);
        }
    }
}
