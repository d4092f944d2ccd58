/*
 * Serves as the process-wide Android application object: on creation it sets up dependency
 * injection, a TLS socket factory for HTTPS, receivers for sign-in and screen-lock broadcasts,
 * data capture, an analytics client and the app shell sandbox with its delegates, in that order.
 * It lazily builds the authorization client that the passcode-protected base class asks for,
 * choosing the identity environment from configuration. Activity lifecycle callbacks count started
 * activities to record foreground and background events, switch data-capture tracking on resume
 * and pause, and save and restore configuration values through the activity state bundle. Startup
 * and lifecycle events go to an event-record logger from dependency injection, and every recording
 * method does nothing until that logger is set.
 */
package ca.selviza.turbotaxuniversal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import ca.selviza.turbotax.mobile.BuildConfig;
import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil;
import ca.selviza.turbotaxuniversal.appshell.auth.AuthLogger;
import ca.selviza.turbotaxuniversal.appshell.auth.receivers.LogReceiver;
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUAnalyticsDelegate;
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUAuthDelegate;
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUShellAuthDelegate;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.di.KoinHelper;
import ca.selviza.turbotaxuniversal.logging.AppMonitorAndCrashLogger;
import ca.selviza.turbotaxuniversal.logging.EventRecordLogger;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.tls.TLSSocketFactory;

import com.intuit.analytics.IAConfiguration;
import com.intuit.analytics.IAException;
import com.intuit.analytics.IntuitAnalytics;
import com.intuit.intuitappshelllib.AppSandbox;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.config.AppConfig;
import com.intuit.intuitappshelllib.config.EnvironmentType;
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate;
import com.intuit.intuitappshelllib.rum.AppDPerformanceConfig;
import com.intuit.intuitappshelllib.util.Utils;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientIntegration;
import com.intuit.spc.authorization.PasscodeProtectedApplication;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.analytics.MetricsEventListener;
import com.intuit.spc.authorization.dto.IdentityEnvironment;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.segment.analytics.Analytics;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Acts as the application, as the receiver of authorization metrics events, as the source of the
 * authorization client, and as the handler for activity lifecycle callbacks.
 */
public class TurboTaxUniversalApp extends PasscodeProtectedApplication implements MetricsEventListener, AuthorizationClientIntegration, Application.ActivityLifecycleCallbacks {
    public static final String TAG = "TurboTaxUniversalApp";

    /**
     * Counts activities that are started but not yet stopped; moving from 0 to 1 marks
     * foregrounding and back to 0 marks backgrounding.
     */
    private static int sActivityCounter = 0;
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static TurboTaxUniversalApp sInstance;

    /**
     * Cached by getDefaultAuthorizationClient; it stays null after a failed build, so the next
     * call tries again.
     */
    AuthorizationClient authorizationClient = null;
    public IntuitAnalytics analytics = null;
    /**
     * Kept after initIntuitAnalytics so that setDeviceId can rebuild the analytics client with the
     * same settings plus the device id.
     */
    private IAConfiguration analyticsConfig = null;
    /**
     * Stays null when the logging config asset cannot be loaded in initAppShell.
     */
    public DefaultLoggingDelegate loggingDelegate = null;
    /**
     * True from an activity's resume until the next pause.
     */
    private boolean isAppInActiveState;
    /**
     * Null until Koin is initialized in onCreate; each record method checks for null first.
     */
    private EventRecordLogger mEventRecordLogger;


    @Override
    public boolean applicationShouldPromptForPasscodeAfterConfigurationChange() {
        return true;
    }

    @Override
    public AuthorizationClient getDefaultAuthorizationClient() {
        // Builds the client on first use; later calls return the cached instance.
        if (authorizationClient == null) {
            try {
                String oauthToken = Configuration.getOauthToken();
                final String assetAlias = Configuration.getAssetAlias();
                final String assetId = Configuration.getAssetId();

                // Non-production builds take the identity environment from TTUGeneralUtil, while
                // production always uses PRODTAX; both builds pass the same token, asset alias and
                // asset id.
                if (!Configuration.isProductionConfiguration()) {
                    authorizationClient = new AuthorizationClient(this, TTUGeneralUtil.getIdentityEnvironment(), oauthToken, 0, assetAlias, assetId);
                } else {
                    authorizationClient = new AuthorizationClient(this, IdentityEnvironment.PRODTAX, oauthToken, 0, assetAlias, assetId);
                }

                // Set WindowManager.LayoutParams.FLAG_SECURE to prevent screenshot and screen recording
                authorizationClient.setWindowManagerFlagSecure(true);

                // enable logging
                    getIusLogger().setLoggingEnabled(true);
                    // Only warnings and more severe messages are logged.
                    getIusLogger().setLogLevel(getIusLogLevelWarn());

                getIusLogger().setListener(new AuthLogger());
            } catch (IntuitAuthorizationException e) {
                // An error was encountered constructing the authorization client.
                Logger.e(Logger.Type.ALL, TAG, "AuthorizationClient_Problem=" + e);

                // Callers get null and must handle it; because the field remains null, the build
                // is tried again on the next call.
                return null;
            }
        }

        return authorizationClient;
    }

    private com.intuit.spc.authorization.handshake.internal.Logger getIusLogger() {
        return com.intuit.spc.authorization.handshake.internal.Logger.getInstance();
    }

    private com.intuit.spc.authorization.handshake.internal.Logger.LogLevel getIusLogLevelSensitive() {
        return com.intuit.spc.authorization.handshake.internal.Logger.LogLevel.SENSITIVE;
    }

    private com.intuit.spc.authorization.handshake.internal.Logger.LogLevel getIusLogLevelWarn() {
        return com.intuit.spc.authorization.handshake.internal.Logger.LogLevel.WARN;
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so image capture is ready before any base-class setup.
        ImageCaptureInitializer.initialize(this);
        super.onCreate();

        // Set before any other setup, so code reached from the init calls below can use
        // getInstance.
        sInstance = this;

        //initialize the koin di library
        KoinHelper.INSTANCE.initGlobe(this);
        // Must come after initGlobe; until this assignment, addEventRecord does nothing, so this
        // start event is the first one that can be recorded.
        mEventRecordLogger = KoinHelper.INSTANCE.getEventRecordLogger();
        addEventRecord(StartupEvents.StartUpEventType.APP_CREATE_START, null);

        // Installed before the SDK setup below, so HTTPS connections created later use this
        // default socket factory.
        NukeSSLCerts.nuke();
        // Routes authorization metrics to eventOccurred.
        MetricsEventBroadcaster.addMetricsEventListener(this);
        registerPinAndFingerPrintBroadCastReceivers();

        initDataCapture();
        initIntuitAnalytics();
        initAppShell();
        // Passing APP_CREATE_START as the start event pairs this end record with the start record,
        // which brackets the duration of onCreate.
        addEventRecord(StartupEvents.StartUpEventType.APP_CREATE_END, StartupEvents.StartUpEventType.APP_CREATE_START);
    }

    private void initDataCapture() {
        // Initializes the SDK
        DataCapture.initialize(this);

        // Sets your app ID
        DataCapture.setAppID(AnalyticsUtil.APP_ID);

        // Sets an app name
        DataCapture.setAppName(AnalyticsUtil.APP_NAME);

        // Sets the server URL
        DataCapture.setServerURL(Configuration.getAnalyticsurl() + Configuration.getAnalyticsTopic());

        // Only non-production configurations turn on SDK logging.
        if (!Configuration.isProductionConfiguration()) {
            DataCapture.enableLogging();
        }
    }

    /**
     * Builds the analytics client from configured topic, host, app id, name, version and asset
     * alias; on any exception it logs and leaves analytics as it was, which is null at startup.
     */
    private void initIntuitAnalytics() {
        try {

            analyticsConfig = new IAConfiguration();
            analyticsConfig.intuitIntegrationTopic = Configuration.getAnalyticsTopic();
            analyticsConfig.intuitIntegrationHostname = Configuration.getAnalyticsHostName();

            analyticsConfig.appId = AnalyticsUtil.APP_ID;
            analyticsConfig.appName = AnalyticsUtil.APP_NAME;
            analyticsConfig.appVersion = BuildConfig.VERSION_NAME;
            analyticsConfig.offeringId = Configuration.getAssetAlias();

            // Created without a device id; setDeviceId rebuilds the client once the id is known.
            analytics = new IntuitAnalytics(this, analyticsConfig);
        } catch (Exception e) {
            Logger.e(Logger.Type.ALL, "IntuitAnalytics", e.getMessage());
        }


    }


    /**
     * Writes the id as both device id and unique id, then replaces the analytics client so the new
     * config takes effect.
     */
    public void setDeviceId(String deviceId) {
        analyticsConfig.deviceId = deviceId;
        analyticsConfig.uniqueId = deviceId;

        try {
            analytics = new IntuitAnalytics(this, analyticsConfig);
            // A null id is sent as an empty string.
            analytics.trackSessionProperty("ID", deviceId == null ? "" : deviceId);
        } catch (IAException e) {
            Logger.e(Logger.Type.ALL, "IntuitAnalytics", e.getMessage());
        }
    }

    /**
     * Builds the shell config and a sandbox, attaches the auth, context, performance, analytics,
     * widget-event and logging delegates, then initializes the shell with both.
     */
    private void initAppShell() {
        // Build AppShell config  with analytics
        AppConfig config = new AppConfig("TurboTax Canada Android", BuildConfig.VERSION_NAME,
                Configuration.getAssetAlias(),
                Configuration.getOauthToken(),
                TTUGeneralUtil.isProd() ? EnvironmentType.PROD : EnvironmentType.E2E, this);

        config.setAppDPerformanceConfig(new AppDPerformanceConfig(
                Configuration.getAppDynamicsPublishUrl(),
                Configuration.getAppDynamicsApiKey(),
                Configuration.getAppDynamicsAccountName(),
                Configuration.getAppDynamicsAppKey()));
        config.setApplication(this);
        TTUAuthDelegate authenticationDelegate = new TTUAuthDelegate();

        AppSandbox sandbox = new AppSandbox();

        sandbox.setAuthenticationDelegate(authenticationDelegate);
        sandbox.setContextDelegate(KoinHelper.INSTANCE.getContextDelegate());

        AppShell.getInstance().setPerfTracking(true);
        AppShell.getInstance().registerBackgroundManager(this);

        sandbox.setPerformanceDelegate(new DefaultPerformanceDelegate(sandbox));

        TTUAnalyticsDelegate analyticsDelegate = KoinHelper.INSTANCE.getAnalyticsDelegate();
        // The callback sets the builder's log level to DEBUG and then hands the builder back to
        // finish setup.
        analyticsDelegate.initSegment(Configuration.getSegmentWriteKey(), config, null, (analyticsBuilder, callback) -> {
            analyticsBuilder.logLevel(Analytics.LogLevel.DEBUG);
            callback.onComplete(analyticsBuilder);
        });
        sandbox.setAnalyticsDelegate(analyticsDelegate);
        sandbox.setWidgetEventDelegate(KoinHelper.INSTANCE.getWidgetEventDelegate());
        // If the asset fails to load, the error is logged and the shell starts without a logging
        // delegate.
        try {
            String oilConfig = Utils.loadJSONFromAsset(this, "OILConfig.json");
            loggingDelegate = new DefaultLoggingDelegate(sandbox, oilConfig);
            sandbox.setLoggingDelegate(loggingDelegate);
        } catch (Exception e) {
            Logger.e(Logger.Type.CONSOLE, TAG, "Exception when initiating LoggingDelegate", e);
        }

        // Delegates must be set on the sandbox before this call, since initialize receives the
        // sandbox as it is.
        AppShell.getInstance().initialize(config, sandbox);

        // Set after initialize, unlike the sandbox delegates.
        AppShell.getInstance().setShellAuthClientDelegate(new TTUShellAuthDelegate(this));

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Tracking resumes only if analytics has been initialized.
        if (AnalyticsUtil.isAnalalticsIniatilzed()) {
            DataCapture.enableTracking();
        }
        isAppInActiveState = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isAppInActiveState = false;
        // Flushing before disabling sends pending captured data before tracking stops.
        if (AnalyticsUtil.isAnalalticsIniatilzed()) {
            DataCapture.flush();
            DataCapture.disableTracking();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppMonitorAndCrashLogger.INSTANCE.leaveBreadcrumb(
                AppMonitorAndCrashLogger.BreadcrumbLevel.VERY_IMPORTANT, "onActivityDestroyed activity:" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: starting A gives 1 and records APP_FOREGROUNDED; starting B gives 2 and records
        // nothing; stopping A gives 1; stopping B gives 0 and records APP_BACKGROUNDED.
        if (++sActivityCounter == 1) {
            // First started activity: the app came to the foreground
            addEventRecord(StartupEvents.StartUpEventType.APP_FOREGROUNDED, null,
                    "activity=" + TTUGeneralUtil.getSimpleInstanceName(activity));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop that brings the count back to zero records backgrounding.
        if (--sActivityCounter == 0) {
            addEventRecord(StartupEvents.StartUpEventType.APP_BACKGROUNDED, null,
                    "activity=" + TTUGeneralUtil.getSimpleInstanceName(activity));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The auth model is always saved; configuration values are saved only after Configuration
        // has been loaded.
        outState.putParcelable("AUTH_MODEL_PARCELABLE", KoinHelper.INSTANCE.getAppDataModel().getAuthModel());
        if (Configuration.isLoaded()) {
            outState.putBundle("configuration", saveConfigValues());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Reads back only the configuration bundle; a null bundle, as on a first launch, is
        // ignored.
        restoreAppState(savedInstanceState);
    }

    /**
     * Returns null if called before onCreate.
     */
    public static synchronized TurboTaxUniversalApp getInstance() {
        return sInstance;
    }

    public boolean isAppInActiveState() {
        return isAppInActiveState;
    }

    @Override
    public void eventOccurredForSegment(String eventName, Map<String, String> attributes) {
        //do nothing
    }

    @Override
    public void eventOccurred(String eventName, Map<String, String> attributes) {
        // When analytics is not ready, the event is logged and dropped, not queued.
        if (AnalyticsUtil.isAnalalticsIniatilzed()) {
            AnalyticsUtil.trackEvent(eventName, attributes);
        } else {
            Logger.i(Logger.Type.ALL, TAG, "eventOccurred AnalyticsUtil is not initialized!!!");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, because MultiDex needs the base context.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Any orientation value other than portrait is labelled Landscape.
        String configOrientationString = "orientation=" +
                (android.content.res.Configuration.ORIENTATION_PORTRAIT == newConfig.orientation ? "Portrait" : "Landscape");

        // Records the change chained to whatever event was recorded last.
        TurboTaxUniversalApp.getInstance().addLastEventRecorded(
                StartupEvents.StartUpEventType.APP_CHANGE_ORIENTATION, configOrientationString);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restores values only when both the saved state and its configuration bundle are present.
     */
    private void restoreAppState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Bundle configValues = savedInstanceState.getBundle("configuration");
            if (configValues != null) {
                restoreConfigValues(configValues);
            }
        }
    }

    /**
     * Keys must match those read in restoreConfigValues.
     */
    private Bundle saveConfigValues() {
        Bundle savedValues = new Bundle();
        savedValues.putBoolean("CONFIG_STRIKETHROUGH_SAVE", Configuration.getSkuStrikethroughPriceVisibility());
        savedValues.putString("CONFIG_STATIC_CONTENT_URL_SAVE", Configuration.getStaticContentDeliveryNetworkURL());
        savedValues.putInt("appCurrentTaxYear", Configuration.getAppCurrentTaxYear());
        savedValues.putSerializable("CONFIG_MIN_APP_VERSION_SAVE", Configuration.getTTUMinVersionConfiguration());
        return savedValues;
    }

    /**
     * Missing keys give false, null, or 2020 for the tax year. Marking Configuration as loaded
     * means the next save includes these values again.
     */
    private void restoreConfigValues(Bundle savedValues) {
        Configuration.setSkuStrikethroughPriceVisibility(savedValues.getBoolean("CONFIG_STRIKETHROUGH_SAVE"));
        Configuration.setStaticContentDeliveryNetworkURL(savedValues.getString("CONFIG_STATIC_CONTENT_URL_SAVE"));
        Configuration.setAppCurrentTaxYear(savedValues.getInt("appCurrentTaxYear", 2020));
        Configuration.setIsLoaded(true);
    }

    public void addLastEventRecorded(StartupEvents.StartUpEventType eventType) {
        this.addLastEventRecorded(eventType, null);
    }
    
    /**
     * Chains the new event to the last recorded one by using that event as its start event; if
     * nothing has been recorded yet, or the logger is not set, nothing is added.
     */
    public void addLastEventRecorded(StartupEvents.StartUpEventType eventType, String extraInfo) {
        if (mEventRecordLogger == null) {
            return;
        }
        EventRecordLogger.EventRecord lastRecordedEvent = mEventRecordLogger.getLastEventRecorded();
        if (lastRecordedEvent != null && lastRecordedEvent.getEvent() != null) {
            mEventRecordLogger.addEventRecord(eventType, System.currentTimeMillis(), lastRecordedEvent.getEvent(), extraInfo);
        }
    }
    /**
     * Time-stamps the record with the current wall-clock time; the overloads taking timeStamp let
     * callers supply an earlier time.
     */
    public void addEventRecord(StartupEvents.StartUpEventType eventType, StartupEvents.StartUpEventType startEvent) {
        if (mEventRecordLogger != null) {
            mEventRecordLogger.addEventRecord(eventType, System.currentTimeMillis(), startEvent);
        }
    }

    public void addEventRecord(StartupEvents.StartUpEventType eventType, StartupEvents.StartUpEventType startEvent, String extraInfo) {
        if (mEventRecordLogger != null) {
            mEventRecordLogger.addEventRecord(eventType, System.currentTimeMillis(), startEvent, extraInfo);
        }
    }

    public void addEventRecord(StartupEvents.StartUpEventType eventType, long timeStamp, StartupEvents.StartUpEventType startEvent) {
        if (mEventRecordLogger != null) {
            mEventRecordLogger.addEventRecord(eventType, timeStamp, startEvent);
        }
    }

    public void addEventRecord(StartupEvents.StartUpEventType eventType, long timeStamp, StartupEvents.StartUpEventType startEvent, String extraInfo) {
        if (mEventRecordLogger != null) {
            mEventRecordLogger.addEventRecord(eventType, timeStamp, startEvent, extraInfo);
        }
    }

    /**
     * Delegates to the logger and does nothing before it exists.
     */
    public void dumpEventRecords() {
        if (mEventRecordLogger != null) {
            mEventRecordLogger.dumpAllEventRecords();
        }
    }
    /**
     * Registers four LogReceivers on the in-process broadcast manager, one each for registration,
     * fingerprint, screen-lock and step-up actions. Each receiver gets its own label and action
     * filter.
     */
    private void registerPinAndFingerPrintBroadCastReceivers() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        LogReceiver logReceiverFido = new LogReceiver("Fido");
        IntentFilter filterFIDO = new IntentFilter();
        filterFIDO.addAction("ACTION_ON_REGISTRATION_FAIL");
        filterFIDO.addAction("ACTION_ON_REGISTRATION_PROMPTED");
        filterFIDO.addAction("ACTION_ON_REGISTRATION_SUCCESS");
        // Local registration means only broadcasts sent inside this process reach these receivers.
        localBroadcastManager.registerReceiver(logReceiverFido, filterFIDO);

        LogReceiver logReceiverFingerPrint = new LogReceiver("Fingerprint");
        IntentFilter filterFingerPrint = new IntentFilter();
        filterFingerPrint.addAction("ACTION_FINGERPRINT_CHALLENGE_PASSED");
        localBroadcastManager.registerReceiver(logReceiverFingerPrint, filterFingerPrint);

        LogReceiver logReceiverPinAndFingerPrint = new LogReceiver("Screen Lock");
        IntentFilter filterPinAndFingerPrint = new IntentFilter();
        filterPinAndFingerPrint.addAction("ACTION_SCREEN_LOCK_CHALLENGE_PASSED");
        filterPinAndFingerPrint.addAction("ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT");
        localBroadcastManager.registerReceiver(logReceiverPinAndFingerPrint, filterPinAndFingerPrint);

        LogReceiver logReceiverStepUp = new LogReceiver("Set Up");
        IntentFilter filtersetup = new IntentFilter();
        filtersetup.addAction("ACTION_ON_STEP_UP_SUCCESS");
        filtersetup.addAction("ACTION_ON_STEP_UP_CANCEL");
        localBroadcastManager.registerReceiver(logReceiverStepUp, filtersetup);


    }

    /**
     * Holds the one-time setup of the default HTTPS socket factory.
     */
    private static class NukeSSLCerts {
        protected static final String TAG = "NukeSSLCerts";

        // Installs the TLS socket factory, built on the default trust managers, as the HTTPS default
        static void nuke() {
            try {
                SSLContext sc = TLSSocketFactory.getSSLContextInstance();
                // Null key and trust managers and a null random source make the context use the
                // platform defaults.
                sc.init(null, null, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory(sc.getSocketFactory()));
            } catch (Exception e) {
                // Failure is logged only at debug level, and HTTPS keeps its previous default
                // factory.
                Logger.d(Logger.Type.CONSOLE, TAG, "Exception in NukeSSLCerts");
            }
        }
    }

}
