/*
 * Sends shell log messages to an IntuitLogging logger, building that logger lazily from a JSON
 * config file chosen by the app environment the first time a message arrives. Each message is
 * enriched asynchronously: the caller's frame is captured from the stack, device, host app, realm,
 * server and widget data are merged in from the sandbox's context delegate, and the result goes to
 * the level-matching logger method. When the OIL version is "v2", destination aliases are picked
 * by sandbox source from an asset manager that is static and so shared by every delegate instance.
 * Alias registration methods write into that same shared manager.
 */
package com.intuit.intuitappshelllib.eventBase;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractLoggingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.intuitappshelllib.AssetManager;
import com.intuit.intuitappshelllib.Logging.LoggerConfiguration;
import com.intuit.intuitappshelllib.Logging.OnConfigurationListener;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.config.EnvironmentType;
import com.intuit.intuitappshelllib.util.Utils;
import com.intuit.logging.IntuitLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import timber.log.Timber;

public class DefaultLoggingDelegate extends AbstractLoggingDelegate {

    static final String FLUSH_LOG ="Nothing to flush in Default Delegate.";
    static final String CONTEXT = "context";
    static final String APP_CONTEXT = "appContext";
    static final String TAG = "DefaultLoggingDelegate";
    private static final String DEFAULT_OIL_API_VERSION = "v2";
    /**
     * Holds the loader that builds the IntuitLogging logger from the JSON config; it can be
     * replaced through setLoggerConfiguration.
     */
    private LoggerConfiguration loggerConfiguration = new LoggerConfiguration();
    private String jsonConfig;
    private static final String OIL_PROPS_DESTINATION_KEY = "oilProps.destination";
    /**
     * Static, so app and widget aliases registered through any instance are seen by all instances.
     */
    private static AssetManager loggingDestinationManager = new AssetManager();

    /**
     * Stays null until the first log call finishes loading the config, or until setIntuitLogging
     * supplies one.
     */
    private IntuitLogging logger;
    /**
     * Replaced by the version in the loaded configuration; falls back to "v2" when that is null.
     */
    private String oilVersion = DEFAULT_OIL_API_VERSION;
    /**
     * Overwritten by each log call and read later, inside updateContextProps, when the context map
     * is built.
     */
    private Map<String, String> callSourceMap;

    public DefaultLoggingDelegate() {
        this(null);
    }

    /**
     * Sets the config first, so a null jsonConfig still triggers the asset lookup before the
     * sandbox is attached.
     */
    public DefaultLoggingDelegate(ISandbox sandbox, String jsonConfig) {
        this(jsonConfig);
        setSandbox(sandbox);
    }

    /**
     * A null config means the JSON is read from the asset file matching ConfigManager's app
     * environment; it stays null if no file matches or loading fails.
     */
    public DefaultLoggingDelegate(String jsonConfig) {
        this.jsonConfig = jsonConfig;
        if (jsonConfig == null) {
            this.jsonConfig = getLoggingConfig(ConfigManager.getInstance().getAppEnvironment());
            Timber.tag(TAG).i(" jsonConfig: "+ jsonConfig);
        }
    }

    /**
     * Replaces a null map so the rest of the chain can copy it without checks. If no logger exists
     * yet, the message is held in the load callback and written once loading completes; each call
     * made while the logger is still null starts its own load.
     */
    @Override
    public void log(LogLevelType logLevel, String logMessage, Map<String, Object> additionalInfo) {

        if (additionalInfo == null) {
            additionalInfo = new HashMap<>();
        }
        // Depth 1 skips this method's frame, so the recorded source is the code that called log.
        callSourceMap = getLineAndMethod(1);
        if(logger ==null) {
            Log.i(TAG, " logger is NULL");
            getLoggingLoggerForLogMessage(logLevel, logMessage, additionalInfo);
        } else {
            logMessage(logLevel, logMessage, additionalInfo);
        }
    }

    /**
     * Copies the enriched map into a fresh ConcurrentHashMap, adds destination data for OIL v2,
     * then dispatches by level under the fixed tag "IntuitAndroidShell". On failure the message is
     * only written to the Android log.
     */
    void logMessage(LogLevelType logLevel, String logMessage, Map<String, Object> additionalInfo) {

        getContextDelegateAdditionalInfoData(additionalInfo, new ICompletionCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> mutableAdditionalInfo) {
                Log.i(TAG, " log success: ");

                // Shared property map that is sent to the OIL
                ConcurrentMap<String, Object> properties = new ConcurrentHashMap<>();

                if (mutableAdditionalInfo != null) {
                    properties.putAll(mutableAdditionalInfo);
                }

                // Example: a WIDGET sandbox with app alias "a" and widget alias "w" yields
                // destinations ["a","w"], plus "Intuit.app.shell.mobile.android" when eventType is
                // "METRICS"; the stats list always ends up containing that shell destination, and
                // never twice.
                if (oilVersion.equals("v2")) {
                    Set<String> statsDestinations = getDestinationAliases();
                    // Metrics events also go to the default shell destination
                    if (Objects.equals(properties.get("eventType"), "METRICS")) {
                        statsDestinations.add("Intuit.app.shell.mobile.android");
                    }

                    properties.put(OIL_PROPS_DESTINATION_KEY, new ArrayList<>(statsDestinations));

                    // Stats destinations are the collected aliases plus the default shell destination
                    List<String> metricsDestinations = new ArrayList<>(statsDestinations);
                    //to add default Intuit.app.shell.mobile.android to stats
                    if (!metricsDestinations.contains("Intuit.app.shell.mobile.android")) {
                        metricsDestinations.add("Intuit.app.shell.mobile.android");
                    }
                    logger.setMetricsStatsDestinations(metricsDestinations);
                }

                // A level not listed here falls through and nothing is logged.
                switch (logLevel) {

                    case debug:
                        logger.debug("IntuitAndroidShell", logMessage, properties);
                        break;
                    case info:
                        logger.info("IntuitAndroidShell", logMessage, properties);
                        break;
                    case warn:
                        logger.warn("IntuitAndroidShell", logMessage, properties);
                        break;
                    case error:
                        logger.error("IntuitAndroidShell", logMessage, properties);
                        break;
                    case fatal:
                        logger.fatal("IntuitAndroidShell", logMessage, properties);
                        break;
                }

            }

            @Override
            public void onFailure(AppShellError appShellError) {
                Log.e(TAG, " " + logMessage + " failed reason: " + appShellError);
            }
        });
    }

    /**
     * Builds a copy of additionalInfo, adds a "context" map when the sandbox has a context
     * delegate, then asks the delegate for app-supplied data and stores a non-empty result under
     * "appContext". The callback receives the map in every branch that completes, including the
     * delegate's failure branch, so a failing app delegate does not stop the message. An exception
     * raised here, such as from a missing sandbox, is logged and the callback is never called.
     */
    void getContextDelegateAdditionalInfoData(Map<String, Object> additionalInfo, ICompletionCallback<Map<String, Object>> callback) {
        try {

            // Grab the IContextDelegate from the Sandbox
            IContextDelegate contextDelegate = getSandbox().getContextDelegate();

            // Shared property map that is sent to the OIL
            ConcurrentMap<String, Object> mutableAdditionalInfo = new ConcurrentHashMap<>();

            if (additionalInfo != null) {
                mutableAdditionalInfo.putAll(additionalInfo);
            }

            if (contextDelegate != null) {

                // Construct a map based on the IContextDelegate information
                Map<String, Object> contextInfo = new HashMap<>();
                // Filled before the delegate's asynchronous call, so this part of the context
                // reflects the moment of logging.
                updateContextProps(contextInfo);

                // Publish the property map to the additionalInfo map coming in.
                mutableAdditionalInfo.put(CONTEXT, contextInfo);

                // Get additional context information from the application
                contextDelegate.getAdditionalContextInfo(new ICompletionCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> additionalContextInfo) {
                        if (additionalContextInfo != null) {
                            Log.i(TAG, " getAdditionalContextInfo success: ");
                            if (additionalContextInfo.size() > 0) {

                                mutableAdditionalInfo.put(APP_CONTEXT, additionalContextInfo);
                            }
                        }

                        // Return the map to the calling logging method
                        callback.onSuccess(mutableAdditionalInfo);
                    }

                    @Override
                    public void onFailure(AppShellError appShellError) {
                        // Return the map to the calling logging method
                        callback.onSuccess(mutableAdditionalInfo);
                        Log.e(TAG, " getAdditionalInfoForLogMessage Failure: ");
                    }
                });
            } else {
                callback.onSuccess(mutableAdditionalInfo);
            }

        } catch (Exception e) {
            Log.e(TAG, " getContextDelegateAdditionalInfoData Failure: " + e.fillInStackTrace());
        }
    }


    /**
     * Each non-null throwable becomes a separate log call with its message and the same
     * additionalInfo; a null or empty list logs nothing.
     */
    @Override
    public void logMultipleThrowables(LogLevelType logLevel, List<Throwable> throwables, Map<String, Object> additionalInfo) {

        if (throwables != null && !throwables.isEmpty()) {
            for (Throwable throwable : throwables) {
                if (throwable != null) {
                    log(logLevel, throwable.getMessage(), additionalInfo);
                }
            }
        }
    }

    /**
     * This delegate keeps no buffer, so flushing only writes an info record saying so, and does
     * nothing before the logger exists.
     */
    @Override
    public void flush() {
        if (logger != null) {
            logger.info(TAG, FLUSH_LOG);
        }
    }

    /**
     * Maps QA, E2E and PERF to files under "test/" and PROD to the root production file; null or
     * any other environment yields null, and a null input returns before the log line.
     */
    String getConfigFileName(EnvironmentType environmentType) {

        String configFileName = null;
        if (environmentType == null) {
            return configFileName;
        }

        switch (environmentType) {
            case QA:
                configFileName = "test/shell_logging_config_qa.json";
                break;
            case E2E:
                configFileName = "test/shell_logging_config_e2e.json";
                break;
            case PERF:
                configFileName = "test/shell_logging_config_perf.json";
                break;
            case PROD:
                configFileName = "shell_logging_config_prod.json";
                break;
        }
        Log.i(TAG, "environmentType: " + environmentType + " configFile: " + configFileName);
        return configFileName;
    }


    /**
     * Get the Splunk logging configuration.
     *
     * @return String JSON representation of the logging configuration.
     */
    String getLoggingConfig(EnvironmentType environmentType) {

        String config = null;

        try {
            String configFileName = getConfigFileName(environmentType);
            if (configFileName != null) {
                config = Utils.loadJSONFromAsset(ConfigManager.getInstance().getAppContext(), configFileName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Starts a performance timer, asks the loader for a logger, and on completion stores it, reads
     * the OIL version and app id from its configuration, ends the timer and logs the pending
     * message. If the loader returns null, the message is dropped and the timer is not ended.
     */
    void getLoggingLoggerForLogMessage(final LogLevelType logLevel, final String logMessage,
                                       final Map<String, Object> additionalInfo) {

        MetricUtils.INSTANCE.startPerformanceTimer(
                BaseMetricUtils.INSTANCE.createEvent("LoggingSplunkInitialize", loggerConfiguration));
        // 1. Get the Splunk configuration
        loggerConfiguration.getLoggingLogger(jsonConfig, new OnConfigurationListener() {
            @Override
            public void onComplete(IntuitLogging intuitLogging) {

                if (intuitLogging != null) {

                    logger = intuitLogging;
                    if(logger.getConfiguration() != null) {
                        oilVersion = logger.getConfiguration().getOilVersion();
                        if(oilVersion==null){
                            oilVersion = DEFAULT_OIL_API_VERSION;
                        }
                        // A registered app alias takes precedence; the config's app id is used
                        // only when none has been set.
                        if (TextUtils.isEmpty(loggingDestinationManager.getAppAssetAlias())) {
                            loggingDestinationManager.setAppAssetAlias(logger.getConfiguration().getAppId());
                        }
                    }
                    // The end event is built the same way as the start event in this method.
                    MetricUtils.INSTANCE.endPerformanceTimer(
                            BaseMetricUtils.INSTANCE.createEvent("LoggingSplunkInitialize", loggerConfiguration),
                            new HashMap<>(), getSandbox());
                    Log.i(TAG, "Logging with oil version: "+oilVersion);
                    logMessage(logLevel, logMessage, additionalInfo);
                }

                Log.i(TAG, " getLoggingLoggerForLogMessage onComplete logger " + logger);
            }
        });
    }

    /**
     * Writes to the static manager, so the alias applies to every delegate instance.
     */
    @Override
    public void registerAppDestinationAlias(String oilDestinationAlias) {
        loggingDestinationManager.setAppAssetAlias(oilDestinationAlias);
    }

    @Override
    public void unregisterAppDestinationAlias() {
        loggingDestinationManager.setAppAssetAlias(null);
    }

    /**
     * Keys by widget id; registering the same id again replaces the earlier alias.
     */
    @Override
    public void registerWidgetDestinationAlias(String widgetId, String oilDestinationAlias) {
        loggingDestinationManager.getWidgetAssetAliasMap().put(widgetId, oilDestinationAlias);
    }

    @Override
    public void unregisterWidgetDestinationAlias(String widgetId) {
        loggingDestinationManager.getWidgetAssetAliasMap().remove(widgetId);
    }

    // Collects the OIL destination aliases that apply to the sandbox source
    private Set<String> getDestinationAliases() {
        Set<String> destinationAliasList = new HashSet<>();
        // A sandbox with no source gets no destinations, so only the shell default reaches the
        // stats list.
        if(getSandbox().getSource() == null) {
            return destinationAliasList;
        }
        // APP uses the app alias; WIDGET adds the alias registered for the current widget id;
        // SHELL adds both the shell and app aliases. Unregistered aliases come back null and are
        // removed below.
        switch (getSandbox().getSource()) {
            case APP:
                destinationAliasList.add(loggingDestinationManager.getAppAssetAlias());
                break;
            case WIDGET:
                destinationAliasList.add(loggingDestinationManager.getAppAssetAlias());
                IContextDelegate contextDelegate = getSandbox().getContextDelegate();
                if (contextDelegate != null && contextDelegate.getWidgetInfo() != null
                        && !TextUtils.isEmpty(contextDelegate.getWidgetInfo().widgetId)) {
                    String widgetId = contextDelegate.getWidgetInfo().widgetId;
                    destinationAliasList.add(loggingDestinationManager.getWidgetAssetAliasMap().get(widgetId));
                }
                break;
            case SHELL:
                destinationAliasList.add(loggingDestinationManager.getShellAssetAlias());
                destinationAliasList.add(loggingDestinationManager.getAppAssetAlias());
                break;
        }
        // remove any null destinations.
        destinationAliasList.remove(null);
        return destinationAliasList;
    }

    /**
     * Package-private hook for supplying a different loader.
     */
    void setLoggerConfiguration(LoggerConfiguration loggerConfiguration) {
        this.loggerConfiguration = loggerConfiguration;
    }

    /**
     * Supplying a logger here makes log skip the lazy config load and the OIL version lookup, so
     * oilVersion keeps its current value.
     */
    void setIntuitLogging(IntuitLogging logging) {
        this.logger = logging;
    }

    /**
     * This method locates the line and method of the log call
     * Invokes private method for locating at specified depth which checks stack for this method.
     */
    public static Map<String,String> getLineAndMethod(){
        return defaultLoggingDelegatesLogLocator_0xDEADFACE(0);
    }

    /**
     * Each extra depth moves one frame further out; log passes 1 to skip its own frame.
     */
    public static Map<String,String> getLineAndMethod(int depth){
        return defaultLoggingDelegatesLogLocator_0xDEADFACE(depth);
    }

    /**
     * This method actually locates the line and method of the log call.
     * It finds its own frame in the current thread's stack trace by its unique name
     * and reads the frame that lies the given depth beyond its caller.
     */
    private static Map<String,String> defaultLoggingDelegatesLogLocator_0xDEADFACE(int stackDepth) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int i = 0;
        for (int j = 0; j < ste.length; j++) {
            StackTraceElement tmp = ste[j];
            if (tmp.getMethodName().equals("defaultLoggingDelegatesLogLocator_0xDEADFACE")) {
                i = j+2+stackDepth;
                break;
            }
        }
        HashMap<String, String> lineAndMethodMap = new HashMap<>();
        try{
            lineAndMethodMap.put("name",ste[i].getClassName());
            lineAndMethodMap.put("file", ste[i].getFileName());
            lineAndMethodMap.put("function",ste[i].getMethodName());
            lineAndMethodMap.put("line",String.valueOf(ste[i].getLineNumber()));
        }catch (IndexOutOfBoundsException e){
            lineAndMethodMap.put("name","Error in getting namespace");
            lineAndMethodMap.put("file","Error in getting file name");
            lineAndMethodMap.put("function","Error in getting method name");
            lineAndMethodMap.put("line","Error in getting line number");
        }
        return lineAndMethodMap;
    }

    // This method adds additional context values to the map
    private void updateContextProps(Map<String, Object> context) {
        IContextDelegate contextDelegate = getSandbox().getContextDelegate();
        context.put("platform", "Android");
        context.put("device", Build.DEVICE);
        context.put("deviceId",Build.ID);
        context.put("osVersion", Build.VERSION.RELEASE);
        // Reads the shared field, so the value is whatever the most recent log call stored.
        context.put("callSource",callSourceMap);
        context.put("mobileShellVersion", "4.8.3");

        // Network, battery and carrier entries are added only when an application context is
        // available.
        if (ConfigManager.getInstance().getAppContext() != null) {
            Context appContext = ConfigManager.getInstance().getAppContext();
            context.put("connection", Utils.getNetworkConnection(appContext));
            context.put("batteryLevel", Utils.getBatteryPercentage(appContext));
            context.put("carrier", Utils.getNetworkOperatorName(appContext));
        }

        if(getSandbox()!=null && getSandbox().getSource()!=null) {
            context.put("sandboxSource", getSandbox().getSource().toString());
        }

        IContextDelegate.HostAppInfo hostAppInfo = contextDelegate.getHostAppInfo();
        if (hostAppInfo != null) {
            context.put("appName", hostAppInfo.appName);
            context.put("appVersion", hostAppInfo.appVersion);
            // A null locale or environment is stored as a null value rather than omitted.
            context.put("locale", (hostAppInfo.locale != null) ? hostAppInfo.locale.toString() : null);
        }

        IContextDelegate.RealmInfo realmInfo = contextDelegate.getRealmInfo();
        if (realmInfo != null) {
            context.put("realmId", contextDelegate.getRealmInfo().realmId);
        }

        IContextDelegate.ServerInfo serverInfo = contextDelegate.getServerInfo();
        if (serverInfo != null) {
            context.put("environment", (serverInfo.environment != null) ? serverInfo.environment.toString() : null);
        }

        IContextDelegate.WidgetInfo widgetInfo = contextDelegate.getWidgetInfo();
        if (widgetInfo != null) {
            context.put("widgetId", widgetInfo.widgetId);
            context.put("widgetVersion", widgetInfo.widgetVersion);
        }
    }
}
