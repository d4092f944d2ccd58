package com.intuit.logging;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.intuit.logging.config.ILConfiguration;
import com.intuit.logging.config.Levels;
import com.intuit.logging.exception.ILException;
import com.intuit.utilities.components.reliabletransmission.RTException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide logging entry point; built once by init() and dispatches each message to every
 * registered provider on a shared thread pool.
 */
public class IntuitLogging implements ILProviderCallback {

    private volatile static IntuitLogging instance;
    private volatile static ILNotify callback;
    public volatile static Application application;

    private List<ILProvider> logProviders;
    private Map<String, Object> runtimeProps;
    private List<LogLevel> activeLevels;
    private ILConfiguration config;
    private boolean isLoggingEnabled;
    private ExecutorService executorService;

    private int metricsTimerInterval = ILConstants.METRICS_MONITOR_DISPATCH_TIMER_INTERVAL_SECS; // secs
    private boolean isMetricsDispatchEnabled = true;
    private String metricsStatsUrl;
    private List<String> metricsStatsDestinations;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * At most 20 threads, but extra threads only start once the 10,000-slot queue is full, so in
     * practice about 10 run and up to 10,000 more tasks wait; idle threads above 10 end after 1
     * second.
     */
    private ThreadPoolExecutor createThreadPoolExecutor() {
        return new ThreadPoolExecutor(
            ILConstants.DEFAULT_THREADPOOL_SIZE,
            ILConstants.DEFAULT_MAX_THREADPOOL_SIZE,
            ILConstants.DEFAULT_KEEP_ALIVE_TIME,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(ILConstants.DEFAULT_THREADPOOL_QUEUE_CAPACITY),
            signalRejectionHandler());
    }

    /**
     * A rejected task is dropped, not run on the caller; the only trace is an RTException sent to
     * the callback, and nothing at all if no callback is set.
     */
    private RejectedExecutionHandler signalRejectionHandler() {
        return new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                if (callback != null) {
                    callback.onError(new RTException("Item cannot be Logged because thread pool queue limit has been exceeded"));
                }

            }
        };
    }

    private IntuitLogging() {
        this.isLoggingEnabled = true;
        this.logProviders = new CopyOnWriteArrayList<>();
        this.runtimeProps = new ConcurrentHashMap<>();
        this.activeLevels = new CopyOnWriteArrayList<>();
        this.executorService = createThreadPoolExecutor();
    }

    /**
     * Both the instance and the application must be set, so this throws until one of the init
     * overloads has run.
     */
    public static IntuitLogging getInstance() throws ILException {
        if (instance == null || application == null) {
            throw new ILException("IntuitLogging has not been initialized.");
        } else {
            return instance;
        }
    }

    /**
     * Only the first init call takes effect; later calls return the existing instance and ignore
     * their application and callback arguments.
     */
    public static synchronized IntuitLogging init(Application application, ILNotify callback) {
        if (instance == null) {
            IntuitLogging.application = application;
            instance = new IntuitLogging();
            IntuitLogging.callback = callback;
        }
        return instance;
    }

    /**
     * Same as the two-argument init, but the callback is an ILNotifyConsoleDebug.
     */
    public static synchronized IntuitLogging init(Application application) {
        if (instance == null) {
            IntuitLogging.application = application;
            instance = new IntuitLogging();
            callback = new ILNotifyConsoleDebug();
        }

        return instance;
    }

    /**
     * Replaces levels, runtime properties and providers as a whole; runtime properties set before
     * this call are dropped.
     */
    public void setConfiguration(ILConfiguration configuration) throws ILException {
        if (configuration == null) {
            throw new ILException("Configuration cannot be null!");
        }

        try {

            // The enabled flag and the cleared levels and properties are applied before any step
            // that can throw, so a failed call can leave them updated while config still holds the
            // previous configuration.
            isLoggingEnabled = configuration.isLoggingEnabled();

            activeLevels.clear();
            runtimeProps.clear();

            setActiveLevels(configuration.getLevels());

            // Remote providers get cancelDispatch() before the list is cleared so their pending
            // dispatch stops along with them.
            for (ILProvider logProvider : logProviders) {
                if (logProvider instanceof ILRemoteLogProvider) {
                    ((ILRemoteLogProvider) logProvider).cancelDispatch();
                }
            }
            logProviders.clear();

            List<ILProvider> providers = ILLoggingUtility.getProviders(configuration);

            // A configuration that yields no providers still logs, through a single console
            // provider.
            if (providers == null || providers.size() == 0) {
                //use default console provider
                providers = getDefaultProvider(configuration);
            }

            logProviders.addAll(providers);

            this.config = configuration;

        } catch (ILException e) {

            // Any ILException from the steps above surfaces here with only this generic message;
            // the original cause is not attached.
            throw new ILException("Configuration could not be initialized");
        }

    }

    public void setIsLoggingEnabled(boolean isLoggingEnabled) {
        this.isLoggingEnabled = isLoggingEnabled;
    }

    public ILConfiguration getConfiguration() {
        return config;
    }

    /**
     * getAtLevelAndHigher takes precedence; getAtLevelsOnly is used only when it is null, and null
     * entries in that list are skipped.
     */
    public void setActiveLevels(Levels levels) throws ILException {
        if (levels != null) {
            if (activeLevels.size() > 0) {
                activeLevels.clear();
            }
            LogLevel level = levels.getAtLevelAndHigher();
            if (level != null) {
                // This replaces the field with a plain ArrayList rather than filling the
                // thread-safe list, so later changes to the levels are not safe to make while
                // messages are being logged.
                activeLevels = addActiveLevels(level);
            } else {
                for (LogLevel logLevel : levels.getAtLevelsOnly()) {
                    if (logLevel != null) {
                        activeLevels.add(logLevel);
                    }
                }
            }
        } else {
            throw new ILException("Levels cannot be null");
        }
    }

    public List<LogLevel> getActiveLevels() {
        return activeLevels;
    }

    /**
     * Collects every level whose intLevel is at or above the given one; for WARN (5) that gives
     * WARN, ERROR and FATAL.
     */
    private List<LogLevel> addActiveLevels(LogLevel logLevel) throws ILException {
        try {
            List<LogLevel> levels = new ArrayList<LogLevel>();

            for (LogLevel level : LogLevel.values()) {
                if (level.intLevel() >= logLevel.intLevel()) {
                    levels.add(level);
                }
            }
            return levels;
        } catch (Exception exception) {

            throw new ILException("Not a valid Enum defined in ILConfiguration JSON file");
        }
    }

    /**
     * Stored properties are copied into the configuration's additional props on each log call, not
     * at the moment they are set.
     */
    public void setRuntimeProps(String key, Object value) throws ILException {
        if (key == null || value == null)
            throw new ILException("Cannot add null as runtime properties.");
        runtimeProps.put(key, value);
    }

    /**
     * This and the header, query, component and device setters below do nothing but write a debug
     * log until setConfiguration or setConfigurationFromJson has supplied a config.
     */
    public void addHeader(String key, String value) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.addHeader(key, value);
    }

    public void addHeaders(Map<String, String> headers) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.addHeaders(headers);
    }

    /**
     * Will be used to add headers for a particular provider
     */
    public void addProviderHeader(String providerName, String key, String value) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.addProviderHeader(providerName, key, value);
    }

    /**
     * Will be used to add multiple headers for a particular provider
     */
    public void addProviderHeaders(String providerName, Map<String, String> headers) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.addProviderHeaders(providerName, headers);
    }

    public void addQueryParameter(String key, String value) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.addQueryParameter(key, value);
    }

    public void addProviderQueryParameter(String providerName, String key, String value) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.addProviderQueryParameter(providerName, key, value);
    }

    public void setComponent(String component) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.setComponent(component);
    }

    public void setDeviceId(String deviceId) {
        if (config == null) {
            Log.d("LoggingUtility", "No configuration initialized");
            return;
        }

        config.setDeviceId(deviceId);
    }

    public void addProvider(ILProvider logProvider) {
        if (logProvider == null) {
            Log.e("Logging", "Logging provider cannot be null.");
        } else {
            logProviders.add(logProvider);
        }
    }

    private List<ILProvider> getDefaultProvider(ILConfiguration configuration) {
        List<ILProvider> result = new ArrayList<>();
        result.add(new ILConsoleLogProvider("Console", configuration));
        return result;
    }

    public void removeProvider(ILProvider logProvider) {

        if (logProvider == null) {
            Log.e("Logging", "Logging provider cannot be null.");
        } else {
            logProviders.remove(logProvider);
        }
    }

    /**
     * Matches on intLevel equality, so only the exact levels in the active list pass, never a
     * level merely above one of them.
     */
    private boolean isLogLevelEnabled(LogLevel logLevel) {

        for (LogLevel level : this.activeLevels) {
            if (logLevel.intLevel() == level.intLevel()) {
                return true;
            }
        }
        return false;
    }

    public List<ILProvider> getLogProviders() {
        return logProviders;
    }

    /**
     * This method is called whenever we try to log a message
     *
     * @param tag      the tag for the message being logged
     * @param message  the message that needs to be logged
     * @param level    the log levels i.e DEBUG, INFO, WARN, ERROR, FATAL
     * @param optProps nullable map containing OPTIONAL key-value pairs
     */
    private void logMessage(String tag, String message, LogLevel level, Map<String, Object> optProps) {
        // Order matters: the disabled and no-provider checks return before runtimeProps is merged,
        // so config.getAdditionalProps() is never reached in those cases.
        if (!isLoggingEnabled) {
            Log.d("Logging", "Logging is disabled, will not log this message");
            return;
        }
        if (logProviders.size() == 0) {

            Log.e("Logging", "Log Providers can't be empty, so add logging providers");
            return;
        }

        if (optProps == null) {
            optProps = new HashMap<String, Object>();
        }
        // runtimeProps is never null after construction, so this runs on every call once config
        // has been set.
        if (runtimeProps != null && config != null) {
            config.getAdditionalProps().putAll(runtimeProps);
        }

        if (isLogLevelEnabled(level)) {
            for (ILProvider logProvider : logProviders) {
                if (logProvider != null) {
                    // One task per provider, all sharing the same optProps map instance; a full
                    // queue drops the task through the rejection handler.
                    executorService.execute(new LogRunnable(tag, logProvider, message, null, level, optProps));
                }
            }
        }
    }

    /**
     * This method is called whenever we try to log a message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the log message as Throwable instance
     * @param level     the log levels i.e DEBUG, INFO, WARN, ERROR, FATAL
     * @param optProps  nullable map containing OPTIONAL key-value pairs
     */
    private void logThrowable(String tag, String message, Throwable throwable, LogLevel level, Map<String, Object> optProps) {
        // No return follows this call, so a null throwable also falls through the remaining steps;
        // the instanceof checks below then both fail and nothing more is queued.
        if (throwable == null) {
            logMessage(tag, message, level, optProps);
        }

        if (!isLoggingEnabled) {
            Log.d("Logging", "Logging is disabled, will not log this message");
            return;
        }

        if (optProps == null) {
            optProps = new HashMap<>();
        }
        if (runtimeProps != null && config != null) {
            config.getAdditionalProps().putAll(runtimeProps);
        }

        // A Throwable that is neither an Exception nor an Error is not logged by either branch.
        if (throwable instanceof Exception) {
            logException(tag, message, (Exception) throwable, level, optProps);
        } else if (throwable instanceof Error) {
            logError(tag, message, (Error) throwable, level, optProps);
        }
    }

    /**
     * This method is called whenever we try to log a exception
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param exception the exception to be logged
     * @param level     the log levels i.e DEBUG, INFO, WARN, ERROR, FATAL
     * @param optProps  nullable map containing OPTIONAL key-value pairs
     */
    private void logException(String tag, String message, Exception exception, LogLevel level, Map<String, Object> optProps) {
        // Unlike logMessage, this method does not check isLoggingEnabled itself; logThrowable
        // checks it before calling here.
        if (logProviders.size() == 0) {

            Log.e("Logging", "Log Providers can't be empty, so add logging providers");
            return;
        }
        if (isLogLevelEnabled(level)) {
            for (ILProvider provider : logProviders) {
                executorService.execute(new LogRunnable(tag, provider, message, exception, level, optProps));
            }
        }
    }

    /**
     * This method is called whenever we try to log a error
     *
     * @param tag      the tag for the message being logged
     * @param message  the message that needs to be logged
     * @param error    the error to be logged
     * @param level    the log levels i.e DEBUG, INFO, WARN, ERROR, FATAL
     * @param optProps nullable map containing OPTIONAL key-value pairs
     */
    private void logError(String tag, String message, Error error, LogLevel level, Map<String, Object> optProps) {
        // As with logException, isLoggingEnabled is not checked here.
        if (logProviders.size() == 0) {

            Log.e("Logging", "Log Providers can't be empty, so add logging providers");
            return;
        }
        if (isLogLevelEnabled(level)) {
            for (ILProvider provider : logProviders) {
                executorService.execute(new LogRunnable(tag, provider, message, error, level, optProps));
            }
        }
    }

    /**
     * This method is called whenever we try to log a DEBUG message
     *
     * @param tag      the tag for the message being logged
     * @param message  the message that needs to be logged
     * @param optProps nullable map containing OPTIONAL key-value pairs
     */
    public void debug(String tag, String message, Map<String, Object> optProps) {
        logMessage(tag, message, LogLevel.DEBUG, optProps);
    }

    /**
     * This method is called whenever we try to log a DEBUG message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     */
    public void debug(String tag, String message, Throwable throwable) {
        logThrowable(tag, message, throwable, LogLevel.DEBUG, null);
    }

    /**
     * This method is called whenever we try to log a DEBUG message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     * @param optProps  nullable map containing OPTIONAL key-value pairs
     */
    public void debug(String tag, String message, Throwable throwable, Map<String, Object> optProps) {
        logThrowable(tag, message, throwable, LogLevel.DEBUG, optProps);
    }

    /**
     * This method is called whenever we try to log a DEBUG message
     *
     * @param tag     the tag for the message being logged
     * @param message the message that needs to be logged
     */
    public void debug(String tag, String message) {
        logMessage(tag, message, LogLevel.DEBUG, null);
    }

    /**
     * This method is called whenever we try to log a info message
     *
     * @param tag      the tag for the message being logged
     * @param message  the message that needs to be logged
     * @param optProps nullable map containing OPTIONAL key-value pairs
     */
    public void info(String tag, String message, Map<String, Object> optProps) {
        logMessage(tag, message, LogLevel.INFO, optProps);
    }

    /**
     * This method is called whenever we try to log a info message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     */
    public void info(String tag, String message, Throwable throwable) {
        logThrowable(tag, message, throwable, LogLevel.INFO, null);
    }

    /**
     * This method is called whenever we try to log a info message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     * @param optProps  nullable map containing OPTIONAL key-value pairs
     */
    public void info(String tag, String message, Throwable throwable, Map<String, Object> optProps) {
        logThrowable(tag, message, throwable, LogLevel.INFO, optProps);
    }

    /**
     * This method is called whenever we try to log a info message
     *
     * @param tag     the tag for the message being logged
     * @param message the message that needs to be logged
     */
    public void info(String tag, String message) {
        logMessage(tag, message, LogLevel.INFO, null);
    }

    /**
     * This method is called whenever we try to log a warn message
     *
     * @param tag      the tag for the message being logged
     * @param message  the message that needs to be logged
     * @param optProps nullable map containing OPTIONAL key-value pairs
     */
    public void warn(String tag, String message, Map<String, Object> optProps) {
        logMessage(tag, message, LogLevel.WARN, optProps);
    }

    /**
     * This method is called whenever we try to log a warn message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     */
    public void warn(String tag, String message, Throwable throwable) {
        logThrowable(tag, message, throwable, LogLevel.WARN, null);
    }

    /**
     * This method is called whenever we try to log a warn message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     * @param optProps  nullable map containing OPTIONAL key-value pairs
     */
    public void warn(String tag, String message, Throwable throwable, Map<String, Object> optProps) {
        logThrowable(tag, message, throwable, LogLevel.WARN, optProps);
    }

    /**
     * This method is called whenever we try to log a warn message
     *
     * @param tag     the tag for the message being logged
     * @param message the message that needs to be logged
     */
    public void warn(String tag, String message) {
        logMessage(tag, message, LogLevel.WARN, null);
    }

    /**
     * This method is called whenever we try to log a error message
     *
     * @param tag      the tag for the message being logged
     * @param message  the message that needs to be logged
     * @param optProps nullable map containing OPTIONAL key-value pairs
     */
    public void error(String tag, String message, Map<String, Object> optProps) {
        logMessage(tag, message, LogLevel.ERROR, optProps);
    }

    /**
     * This method is called whenever we try to log a error message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     */
    public void error(String tag, String message, Throwable throwable) {
        logThrowable(tag, message, throwable, LogLevel.ERROR, null);
    }

    /**
     * This method is called whenever we try to log a error message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     * @param optProps  nullable map containing OPTIONAL key-value pairs
     */
    public void error(String tag, String message, Throwable throwable, Map<String, Object> optProps) {
        logThrowable(tag, message, throwable, LogLevel.ERROR, optProps);
    }

    /**
     * This method is called whenever we try to log a error message
     *
     * @param tag     the tag for the message being logged
     * @param message the message that needs to be logged
     */

    public void error(String tag, String message) {
        logMessage(tag, message, LogLevel.ERROR, null);
    }

    /**
     * This method is called whenever we try to log a fatal message
     *
     * @param tag      the tag for the message being logged
     * @param message  the message that needs to be logged
     * @param optProps nullable map containing OPTIONAL key-value pairs
     */
    public void fatal(String tag, String message, Map<String, Object> optProps) {
        logMessage(tag, message, LogLevel.FATAL, optProps);
    }

    /**
     * This method is called whenever we try to log a fatal message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     */
    public void fatal(String tag, String message, Throwable throwable) {
        logThrowable(tag, message, throwable, LogLevel.FATAL, null);
    }

    /**
     * This method is called whenever we try to log a fatal message
     *
     * @param tag       the tag for the message being logged
     * @param message   the message that needs to be logged
     * @param throwable the throwable to be logged
     * @param optProps  nullable map containing OPTIONAL key-value pairs
     */
    public void fatal(String tag, String message, Throwable throwable, Map<String, Object> optProps) {
        logThrowable(tag, message, throwable, LogLevel.FATAL, optProps);
    }

    /**
     * This method is called whenever we try to log a fatal message
     *
     * @param tag     the tag for the message being logged
     * @param message the message that needs to be logged
     */
    public void fatal(String tag, String message) {
        logMessage(tag, message, LogLevel.FATAL, null);
    }

    /**
     * These three forward to the static callback; they need a callback to be set, which init()
     * always does unless setCallback(null) has been called.
     */
    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onError(Throwable throwable) {
        callback.onError(throwable);
    }

    @Override
    public Map<String, String> onPrepareNetworkRequest(Map<String, String> headers) {
        return callback.onPrepareNetworkRequest(headers);
    }

    public ILNotify getCallback() {
        return callback;
    }

    /**
     * Writes the static field, so it changes the callback for every user of the singleton,
     * including the pool's rejection handler.
     */
    public void setCallback(ILNotify callback) {
        IntuitLogging.callback = callback;
    }

    public int getMetricsMonitorReportingIntervalSecs() {
        return metricsTimerInterval;
    }

    public void setMetricsMonitorReportingIntervalSecs(int metricsTimerInterval) {

        this.metricsTimerInterval = metricsTimerInterval;
        Log.i("ReliableTransmission", " IntuitLogging setMetricsMonitorReportingIntervalSecs " + metricsTimerInterval);
    }

    public boolean isMetricsMonitorEnabled() {
        return isMetricsDispatchEnabled;
    }

    public void setMetricsMonitorEnabled(boolean isMetricsDispatchEnabled) {
        this.isMetricsDispatchEnabled = isMetricsDispatchEnabled;
    }

    public void setMetricsStatsUrl(String metricsStatsUrl) {
        this.metricsStatsUrl = metricsStatsUrl;
        Log.i("ReliableTransmission", " IntuitLogging setMetricsStatsUrl " + metricsStatsUrl);
    }

    public String getMetricsStatsUrl() {
        return metricsStatsUrl;
    }

    public List<String> getMetricsStatsDestinations() {
        return metricsStatsDestinations;
    }

    public void setMetricsStatsDestinations(List<String> metricsStatsDestinations) {
        this.metricsStatsDestinations = metricsStatsDestinations;
        Log.i("ReliableTransmission", " IntuitLogging setMetricsStatsDestinations " + metricsStatsDestinations);
    }

    protected boolean isLoggingEnabled() {
        return isLoggingEnabled;
    }

    void setLogProviders(List<ILProvider> logProviders) {
        this.logProviders = logProviders;
    }

    /**
     * The configuration is only handed to the listener; it is not applied here, so the listener
     * must pass it to setConfiguration.
     */
    public void setConfigurationFromJson(final Context context, final String configFilePath, final OnSetConfigurationListener listener) {
        Observable<ILConfiguration> configurationObservable = ILConfiguration.getInstance().configurationFromJsonUsingObservable(context, configFilePath);
        // Listener callbacks run on the main thread; a null configuration calls neither onSuccess
        // nor onFailure.
        DisposableObserver<ILConfiguration> rxObserver = configurationObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ILConfiguration>() {
                    @Override
                    public void onNext(ILConfiguration ilConfiguration) {
                        if (ilConfiguration != null) {
                            listener.onSuccess(ilConfiguration);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailure(e.fillInStackTrace().toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Kept so the subscription can be disposed together with others; nothing in this class
        // disposes it.
        compositeDisposable.add(rxObserver);
    }
}
