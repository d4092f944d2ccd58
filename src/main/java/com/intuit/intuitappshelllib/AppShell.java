package com.intuit.intuitappshelllib;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.HostAppState.BackgroundManager;
import com.intuit.intuitappshelllib.config.AppConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate;
import com.intuit.intuitappshelllib.extensionaction.BridgedExtensionActionManager;
import com.intuit.intuitappshelllib.extensionaction.IBridgedExtensionDelegate;
import com.intuit.intuitappshelllib.extensions.ExtensionHandlerManager;
import com.intuit.intuitappshelllib.extensions.IExtensionHandler;
import com.intuit.intuitappshelllib.hydration.WebSession;
import com.intuit.intuitappshelllib.hydration.WebSessionConfig;
import com.intuit.intuitappshelllib.hydration.WebSessionManager;
import com.intuit.intuitappshelllib.perfmon.BasicPerfMonModule;
import com.intuit.intuitappshelllib.perfmon.IPerfMonModule;
import com.intuit.intuitappshelllib.perfmon.PerfEventName;
import com.intuit.intuitappshelllib.plugin.AppShellConfig;
import com.intuit.intuitappshelllib.plugin.PluginConfig;
import com.intuit.intuitappshelllib.rum.AppDynamicsRT;
import com.intuit.intuitappshelllib.util.AnalyticsHelper;
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate;
import com.intuit.intuitappshelllib.util.FeatureFlag;
import com.intuit.intuitappshelllib.widget.WidgetFactory;
import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AppShell class provides methods to initialize the AppShell, pre-fetch web sessions, and creating Widgets.
 * <br/><br/>
 *     The AppShell is a Singleton of this class and can be retrieved with the getInstance method.
 *
 * <p/>
 *
 * Usage:
 * <pre>{@code
 *
 * AppShell shell = AppShell.getInstance();
 * 
 * // Initialize AppShell
 * ISandbox shellSandbox = new YourSandbox();
 * shell.initialize(appConfig, shellSandbox);
 * shell.prepareWebSession();
 *
 * //wait for callback
 *
 *
 * // Create a widget and load it
 * shell.createWidget("widgeturl@versionnumber", new IWidgetCallback() {
 *      void onSuccess(IWidget widget) {
 *      	// Do something to display the widget
 * 			View widgetView = widget.getView();
 * 
 *      }
 *      void onFailure(AppShellError e) {
 *             // Retry load?
 *
 *      }
 * });
 * }</pre>
 *
 * @see MobileSandbox
 * @see AppShellContext
 * @see AppShellError
 * @see IWidget
 * @see IWidgetCallback 
 *
 */
public class AppShell {
    /**
     * Tag passed to every Logger call in this class so its log lines can be filtered together.
     */
    private static final String TAG = "AppShell";

    /**
     * Static, so the same FeatureFlag object is shared across unInitialize and any later
     * getInstance call.
     */
    private static FeatureFlag featureFlag = new FeatureFlag();

    private MobileSandbox mobileSandbox;
    private AppShellContext shellContext;
    private ISandbox appSandbox;

    /**
     * Public and mutable; nothing in this class reads it, so any effect depends on code that
     * checks it directly.
     */
    public boolean polyfillLoadingWidget = false ;

    private final WebSessionManager mWebSessionManager;
    private final WidgetFactory mWidgetFactory;
    private final ExtensionHandlerManager mExtensionHandlerManager;
    private IShellAuthClientDelegate shellAuthClientDelegate;
    private BackgroundManager.Listener listener = null ;

    /**
     * Defaults to off; only stored and returned here, and toggled by the host through
     * setParallelWebsessionMode.
     */
    private boolean isParallelWebsessionMode = false ;

    /**
     * Defaults to true until the host calls setRealmSupported(false).
     */
    private boolean isRealmSupported = true;

    private static final String PERFMON_DIRECTORY = "perfmon";
    private static final String PERFMON_FILE_NAME = "performancetracking.json";
    /**
     * Static and replaced on every initialize; createWidget checks it for null because it stays
     * null until initialize has run.
     */
    public static IPerfMonModule sPerfMonModuleInstance;

    /**
     * Read once, when initialize builds the perf module, so setPerfTracking must be called before
     * initialize to have any effect.
     */
    private boolean mIsPerfTrackingOn = false;
    private static final int PERFMON_MAX_CHECKPOINTS = 10;

    /**
     * Not final because loadShellConfiguration swaps in a fresh PluginManager, which discards
     * plugins registered earlier.
     */
    private PluginManager mPluginManager;

    // Singleton
    static AppShell sAppShell;

    /**
     * Static method to get the singleton object of the AppShell.
     * @return AppShell.
     */
    public static AppShell getInstance() {
        // Lazy creation with no synchronization; two threads calling this at the same moment on
        // first use could each construct an instance.
        if (sAppShell == null) {
            sAppShell = new AppShell();
        }
        return sAppShell;
    }

    /**
     * Private so the only route to an instance is getInstance.
     */
    private AppShell() {
        mWebSessionManager = new WebSessionManager();
        mWidgetFactory = new WidgetFactory();
        mExtensionHandlerManager = new ExtensionHandlerManager();
        mPluginManager = new PluginManager();
    }

    /**
     * Unloads all resources used by the AppShell, WebSessions and Widgets created by this AppShell.
     */
     public void unInitialize() {
         // Clearing sAppShell means the next getInstance builds a new AppShell, but callers still
         // holding this reference keep a shell whose sessions are torn down.
         if (sAppShell != null) {
             if (mWebSessionManager != null) {
                 mWebSessionManager.unInitialize();
             }
             // Destroys the ConfigManager singleton, so initialize must run again before anything
             // reads config.
             ConfigManager.destroyInstance();
             mExtensionHandlerManager.notifyExtensionsRemoved();
             sAppShell = null;
         }
    }

    /**
     * Clears all existing web sessions in the pool, call this to force a re-generation of the next web sessions.
     */
    public void clearWebSessions() {
        // Unlike unInitialize, this keeps the singleton and config, so prepareWebSession can
        // repopulate the pool afterwards.
        if (sAppShell != null) {
            if (mWebSessionManager != null) {
                mWebSessionManager.unInitialize();
            }
        }
    }

    /**
     * Returns the AppShellContext. May be null if no locale was configured.
     * @return AppShellContext
     */
    public AppShellContext getShellContext() {
        return this.shellContext;
    }

    /**
     * Initializes the App Shell with a Sandbox that provides all services to the shell and its widgets.
     * @param appSandbox Sandbox provided by the hosting application.
     */
    public void initialize(AppConfig appConfig, ISandbox appSandbox) {

        // The timer is keyed by an event built from appConfig; the end call at the bottom must
        // build the same event to close it.
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("AppShellInitialize", appConfig));

        // Config and log level are set first so that everything below, including the first log
        // line, uses them.
        ConfigManager.getInstance().initConfig(appConfig);
        Logger.INSTANCE.setLogLevel(appConfig.logLevel);


        Logger.logInfo(TAG, "initialize : Starting App Shell...");
        // Without a locale the shell context stays null, which is why getShellContext may return
        // null.
        if(appConfig.locale != null) {
            this.shellContext = new AppShellContext(appConfig.locale);
        }

        this.appSandbox = appSandbox;

        // The MobileSandbox wraps the host sandbox and must exist before the session manager and
        // perf module take it below.
        initSandbox(appSandbox);

        // This non-null mobileSandbox is what makes prepareWebSession and createWidget proceed
        // instead of failing with MissingSandbox.
        mWebSessionManager.setSandbox(mobileSandbox);

        // Queue AppDynamics RT items
        AppDynamicsRT.INSTANCE.createAppDynamicsRTItemQueue();

        // Register Web Sessions Extension
        AppShell.getInstance().registerExtensionHandler("webSessions", mWebSessionManager);
         // Placed under external storage at AppShell0/perfmon/performancetracking.json, keeping at
         // most 10 checkpoints; the tracking flag is fixed at this point.
         sPerfMonModuleInstance = BasicPerfMonModule.createInstance(new File(
                Environment.getExternalStorageDirectory() + "/AppShell0", PERFMON_DIRECTORY), PERFMON_FILE_NAME,
                 PERFMON_MAX_CHECKPOINTS, getPerfTracking(), mobileSandbox);

        // track appshell initailized metrics
        AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.initialized", new HashMap<String, String>(), new HashMap<String, String>());

        // Ends the timer started at the top of this method; metrics cached during initialization
        // are flushed after it.
        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("AppShellInitialize", appConfig));
        // Flush cached metrics
        BaseMetricUtils.INSTANCE.flushMetricsCache(mobileSandbox);
    }

    /**
     * A null config throws only after the timer has started, leaving that timer unended.
     */
    public void loadShellConfiguration(AppShellConfig appShellCoreConfig) throws IllegalArgumentException {
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent(
                "LoadShellConfiguration", appShellCoreConfig));
        if(appShellCoreConfig == null){
            throw new IllegalArgumentException("Must provide a valid AppShellCoreConfig object to load");
        }
        // Replaces the plugin manager and tells current handlers their extensions are gone before
        // new plugins register, so handlers never see old and new extensions mixed.
        mPluginManager = new PluginManager();
        mExtensionHandlerManager.notifyExtensionsRemoved();
        registerPlugins(appShellCoreConfig.pluginsConfig);

        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent(
                "LoadShellConfiguration", appShellCoreConfig));
    }

    /**
     * Passes the extension map from the new plugins to every registered handler.
     */
    private void registerPlugins(List<PluginConfig> pluginsConfig) {
        // Cannot fire while loadShellConfiguration assigns a new PluginManager first; it guards
        // other callers.
        if(getPluginManager() == null) {
            throw new IllegalStateException("Must call loadShellConfiguration before registerPlugins");
        }
        Map<String, List<JsonObject>> extensions = getPluginManager().registerPlugins(pluginsConfig);
        mExtensionHandlerManager.notifyExtensionHandlers(extensions);
    }

    /**
     * Parses JSON with Gson; a null or empty string yields a null config and so the
     * IllegalArgumentException from the overload.
     */
    public void loadShellConfiguration(final String appShellConfig) throws IllegalArgumentException {
        final Gson gson = new Gson();
        final AppShellConfig appShellCoreConfig = gson.fromJson(appShellConfig, AppShellConfig.class);
        loadShellConfiguration(appShellCoreConfig);
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    private void initSandbox(ISandbox appSandbox) {
        mobileSandbox = new MobileSandbox(appSandbox);
    }

    /**
     * Prefetches web sessions to be ready for widget creation.
     */
    public void prepareWebSession() {
        this.prepareWebSession(getWebSessionCompletionHandler());
    }

    /**
     * Prefetches web sessions to be ready for a subset of widget creation. includes realm.
     * @param callback
     */
    public void prepareWebSession(final ICompletionCallback<List<AppShellError>> callback) {
        // Empties the pool synchronously, on the calling thread, before the background task builds
        // new sessions.
        clearWebSessions(); // Kick out any previous sessions
        // Prefetch web sessions for widgets
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                WebSessionConfig[] webSessions = null;
                // Snapshots the configured sessions into an array; null is passed on when the
                // manager has no list.
                if(mWebSessionManager.getWebSessions() != null) {
                    WebSessionConfig[] sessions = new WebSessionConfig[mWebSessionManager.getWebSessions().size()];
                    webSessions = mWebSessionManager.getWebSessions().toArray(sessions);
                }
                // Runs on the AsyncTask worker thread, so the callback may be invoked off the main
                // thread.
                prepareWebSession(webSessions, callback);
                return null;
            }
        }.execute();
    }

    /**
     * Preps specific web session with provided list of web sessions. this also supports realms
     * @param webSessionConfigArray
     * @param callback
     */
    public void prepareWebSession(final WebSessionConfig[] webSessionConfigArray, final ICompletionCallback<List<AppShellError>> callback) {
        // Reports MissingSandbox through the callback instead of throwing when initialize has not
        // run.
        if (mobileSandbox != null) {
            mWebSessionManager.prepareWebSessions(webSessionConfigArray, callback);
        } else {
            callback.onFailure(new AppShellError("com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.MissingSandbox.getValue(),
                    "No sandbox available"));
        }
    }

    /**
     * Creates and loads a widget using the provided descriptor. Sandbox values can be overridden with sandboxOverride.
     * @param descriptor  Request for the creation of this widget.
     * @param createWidgetCallback Callback to invoke for Widget success or failure
     * @deprecated Use {{createWidget(String widgetId, ISandbox sandboxOverride, IWidgetCallback callback)}} instead.
     */
     @Deprecated
     public void createWidget(final IWidgetDescriptor descriptor, ISandbox sandboxOverride, final IWidgetCallback createWidgetCallback) {
         // Captured before the config work so widgetCreateEndToEnd covers the whole creation, not
         // only the final step.
         final Long startTime = System.currentTimeMillis();

         Logger.logInfo(AppShell.class.getSimpleName(), "Creating widget from config: " + descriptor);
         if (mobileSandbox != null) {
             // Each widget gets its own copy of the shell sandbox, so overrides and the context
             // delegate below do not leak into the shell or other widgets.
             final MobileSandbox widgetSandbox = new MobileSandbox(this.mobileSandbox);
             if (sandboxOverride != null) {
                 widgetSandbox.merge(sandboxOverride);
             }
             widgetSandbox.setSource(SandboxSource.WIDGET);
             // Id and version stay null for descriptor types other than WidgetDescriptor and
             // WebWidgetDescriptor.
             String widgetId = null;
             String widgetVersion = null;
             if (descriptor instanceof WidgetDescriptor) {
                 widgetId = ((WidgetDescriptor) descriptor).id;
             } else if (descriptor instanceof WebWidgetDescriptor) {
                 widgetId = ((WebWidgetDescriptor) descriptor).id;
             }
             if (descriptor instanceof WidgetDescriptor) {
                 widgetVersion = ((WidgetDescriptor) descriptor).version;
             } else if (descriptor instanceof WebWidgetDescriptor) {
                 widgetVersion = ((WebWidgetDescriptor) descriptor).version;
             }
             IContextDelegate.WidgetInfo widgetInfo = new IContextDelegate.WidgetInfo(widgetId, widgetVersion);
             // Wraps the existing delegate so widget calls carry this widget's id and version.
             IContextDelegate contextDelegate = new BaseViewContextDelegate(widgetSandbox.getContextDelegate(), widgetInfo);
             widgetSandbox.setContextDelegate(contextDelegate);

             mWidgetFactory.createWidget(descriptor, mWebSessionManager, widgetSandbox, new IWidgetCallback() {
                 @Override
                 public void onSuccess(IWidget widget) {
                     Map<String, String> data = new HashMap<String, String>();
                     data.put("widgetId", widget.getWidgetId());
                     AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.createWidgetSuccess", data, new HashMap<String, String>());

                    // Set the first start event and end the first widget create event as soon as the widget is available
                     if(sPerfMonModuleInstance != null) {
                        // Start and end are recorded together with the saved start time, so the
                        // event spans from the request to the moment the widget is available.
                        sPerfMonModuleInstance.start(PerfEventName.widgetCreateEndToEnd, widget, startTime);
                        sPerfMonModuleInstance.end(PerfEventName.widgetCreateEndToEnd, widget);
                     }
                     createWidgetCallback.onSuccess(widget);
                 }

                 @Override
                 public void onFailure(AppShellError error) {
                     Map<String, String> data = new HashMap<String, String>();
                     // A null error is still reported, just without the error data.
                     if(error != null) {
                         data.put("Error Object", error.toString());
                     }
                     AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.createWidgetFailed", data, new HashMap<String, String>());
                     createWidgetCallback.onFailure(error);
                 }
             });

         } else {
             createWidgetCallback.onFailure(new AppShellError("com.intuit.appshell",
                     AppShellErrorCodes.AppShellErrorCode.MissingSandbox.getValue(),
                     "No sandbox available"));
         }
     }

     /**
      * Create widget with a widgetId. This API will fetch the proper widget configuration based on the ID Params. You can
     * still override any of the sandbox param using the SandboxOverride.
     * @param widgetId - Id of the widget to be created via api call.
     * @param sandboxOverride - sandbox params to be custom added to this widget
     * @param callback - to give success/failure back to the consumer of this api.
      */
    public void createWidget(final String widgetId, final ISandbox sandboxOverride, final IWidgetCallback callback) {
        // Starts a CreateAndLoadWidget timer; WebWidgetProxy ends it under "id@version".
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CreateAndLoadWidget", widgetId));

        if (mobileSandbox != null) {
            mWidgetFactory.fetchWidgetConfig(widgetId, new IWidgetSpecServiceCallback() {
                @Override
                public void onSuccess(IWidgetDescriptor config) {
                    // Re-key the timer to "id@version" of the descriptor found, the name its end uses.
                    String id = config instanceof WidgetDescriptor ? ((WidgetDescriptor) config).id
                            : config instanceof WebWidgetDescriptor ? ((WebWidgetDescriptor) config).id : null;
                    String version = config instanceof WidgetDescriptor ? ((WidgetDescriptor) config).version
                            : config instanceof WebWidgetDescriptor ? ((WebWidgetDescriptor) config).version : null;
                    Long startTime = BaseMetricUtils.INSTANCE.getStartTimerHashMap().remove(BaseMetricUtils.INSTANCE.createEvent("CreateAndLoadWidget", widgetId));
                    if (id != null && startTime != null) {
                        BaseMetricUtils.INSTANCE.getStartTimerHashMap().put(BaseMetricUtils.INSTANCE.createEvent("CreateAndLoadWidget",
                                id + "@" + (version != null ? version : "")), startTime);
                    }
                    // The fetched descriptor goes through the descriptor overload, which applies
                    // the sandbox override.
                    createWidget(config, sandboxOverride, callback);
                }

                @Override public void onFailure(AppShellError exception) {
                    callback.onFailure(exception);
                }
            });
        } else {
            callback.onFailure(new AppShellError("com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.MissingSandbox.getValue(),
                    "No sandbox available"));
        }
    }

    /**
     * Create widget with a widgetPath. This path would be resolved via the extension manager (custom uri protocol on android)
     * @param widgetPath - name of the widget in plugin_config to retrieve so it can be created.
     * @param callback - to give success/failure back to the consumer of this api.
     */
    public void createWidgetByPath(String widgetPath, IWidgetCallback callback) {
        String widgetId = getExtensionManager() != null ? getExtensionManager().resolvePath(widgetPath) : null;
        // An empty or null resolution means the path has no entry in the plugin configuration.
        if(!TextUtils.isEmpty(widgetId)) {
            createWidget(widgetId, callback);
        } else {
            callback.onFailure(new AppShellError("com.intuit.appshell", AppShellErrorCodes.AppShellErrorCode.ResolvePathFailed.getValue(), "couldn't resolve path"));
        }
    }

    /**
     * Create widget with a widgetId. This API will fetch the proper widget configuration based on the ID Params.
     * @param widgetId - Id of the widget to be created via api call.
     * @param callback - to give success/failure back to the consumer of this api.
     */
    public void createWidget(String widgetId, IWidgetCallback callback) {
        createWidget(widgetId, (ISandbox) null, callback);
    }

    /**
     * Creates and loads a widget by name, with an optional version appended after '@'.
     * @param widgetId Name of the widget to be fetched at widget spec service.
     */
   public void createWidget(String widgetId, String version, ISandbox sandboxOverride, IWidgetCallback callback) {
       String id = widgetId + "@";
       if(version != null && version.length() > 0) {
           id = id + version;
       }
       createWidget(id, sandboxOverride, callback);
   }

     /**
     * Creates and loads a widget by name, with an optional version appended after '@'.
     * @param widgetId Name of the widget to be fetched at widget spec service.
     */
    public void createWidget(String widgetId, String version, IWidgetCallback callback) {
        this.createWidget(widgetId, version, null, callback);
    }

     /**
     * registers an extension handler to the provided extension type.
     * @param extensionType Name that will be stored to know which extension the handler is attached to.
     * @param extensionHandler a impl. object of IExtensionHandler that will be notified when the extension is to be loaded.
     */
    public void registerExtensionHandler(String extensionType, IExtensionHandler extensionHandler) {
        // Before any configuration is loaded there is no extension map, so null is passed and the
        // handler only receives extensions on later notifications.
        mExtensionHandlerManager.registerExtensionHandler(extensionType, extensionHandler, getExtensionManager() != null ? getExtensionManager().extensionMap : null);
    }

    /**
     * unregister an extension handler to the provided extension type.
     * @param extensionType Name that will be stored to know which extension the handler is attached to.
     * @param extensionHandler a impl. object of IExtensionHandler that will be notified when the extension is to be loaded.
     */
    public void unregisterExtensionHandler(String extensionType, IExtensionHandler extensionHandler) {
        mExtensionHandlerManager.unregisterExtensionHandler(extensionType, extensionHandler);
    }

     /**
      * When entering background this needs to be called to.
      * Stops all session refresh timers and
      * stops and item in a queue if it was in progress a Session update.
      */
    public void onAppWentToBackground() {

        if(mWebSessionManager != null){
            mWebSessionManager.onAppWentToBackground();
        }
    }
    /**
     * When entering foreground this needs to be called.
     * If a Session Update item was interrupted in progress it checks the Session and evaluated any need for update.
     */
    public void onAppCameToForeground() {
        if(mWebSessionManager != null){
            mWebSessionManager.onAppCameToForeground();
        }
    }

    /**
     * returns WebSessionManager Instance
     * @deprecated
     * @return instance of WebSessionManager
     */

    @Deprecated
    public WebSessionManager getWebSessionManager(){
        return mWebSessionManager;
    }

    public void stopAppDTimers(){
        // Only the DefaultPerformanceDelegate has timers to stop; other delegates are left alone.
        if(mobileSandbox != null && mobileSandbox.getPerformanceDelegate() != null
                && mobileSandbox.getPerformanceDelegate() instanceof DefaultPerformanceDelegate) {
            Logger.logInfo(TAG, " stopAppDTimers");
            ((DefaultPerformanceDelegate)mobileSandbox.getPerformanceDelegate()).stopAllTimers();
        }

    }
    public void registerBackgroundManager(Application application){
        // Only one listener is remembered; calling this twice registers two and leaves the first
        // one unable to be unregistered.
        listener = new BackgroundManager.Listener() {
            @Override
            public void onBecameForeground() {
                Logger.logInfo(TAG, " onBecameForeground");
                if(mobileSandbox != null && mobileSandbox.getPerformanceDelegate()!= null
                        && mobileSandbox.getPerformanceDelegate() instanceof DefaultPerformanceDelegate) {
                    // One timestamp is shared by both calls so the resume time and the foreground
                    // event agree.
                    Date now = new Date();
                    ((DefaultPerformanceDelegate)mobileSandbox.getPerformanceDelegate()).resumeAllTimersByForegrounding(now);
                    ((DefaultPerformanceDelegate)mobileSandbox.getPerformanceDelegate()).onBecameForeground(now);
                }
            }

            @Override
            public void onBecameBackground() {
                if(mobileSandbox != null && mobileSandbox.getPerformanceDelegate() instanceof DefaultPerformanceDelegate) {
                    // Pause timers while in the background; they are resumed on foreground.
                    ((DefaultPerformanceDelegate) mobileSandbox.getPerformanceDelegate()).interruptAllTimersByBackgrounding(new Date());
                }
            }
        };
        Logger.logInfo(TAG, " registerBackgroundManager");
        BackgroundManager.get(application).registerListener(listener);
    }

    public void unRegisterBackgroundManager(Application application) {
        if(listener != null){
            BackgroundManager.get(application).unregisterListener(listener);
            Logger.logInfo(TAG, " unRegisterBackgroundManager");
        }
    }

    /**
     * @see IShellAuthClientDelegate
     *
     * @return IShellAuthClientDelegate returns the delegate if set by hosting app
     */
    public IShellAuthClientDelegate getShellAuthClientDelegate() {
        return shellAuthClientDelegate;
    }

    /**
     * @see IShellAuthClientDelegate
     * This api allows hosting app to set delegate that Apphshell would call to get WebApp "ticket"
     * @param shellAuthClientDelegate
     */
    public void setShellAuthClientDelegate(final IShellAuthClientDelegate shellAuthClientDelegate) {
        this.shellAuthClientDelegate = shellAuthClientDelegate;
    }

    public boolean isParallelWebsessionMode() {
        return isParallelWebsessionMode;
    }

    /**
     * Enables or disables parallel web session mode.
     * @param isParallelWebsessionMode
     */
    public void setParallelWebsessionMode(final boolean isParallelWebsessionMode) {
        this.isParallelWebsessionMode = isParallelWebsessionMode;
    }

    /**
     * @see IBridgedExtensionDelegate
     * This API informs bridged extensions about the widget and action to be performed.
     * Then the widget can be handled natively if required by the hosting app.
     * @param bridgedExtensionDelegate
     */
    public void registerBridgedExtensionDelegate(final IBridgedExtensionDelegate bridgedExtensionDelegate) {
        BridgedExtensionActionManager.INSTANCE.registerBridgedExtensionDelegate(bridgedExtensionDelegate);
    }

    /**
     * @see IBridgedExtensionDelegate
     * This API informs bridged extensions about the widget and action to be performed.
     * Then the widget can be handled natively if required by the hosting app.
     * @param bridgedExtensionDelegate
     */
    public void unregisterBridgedExtensionDelegate(final IBridgedExtensionDelegate bridgedExtensionDelegate) {
        BridgedExtensionActionManager.INSTANCE.unregisterBridgedExtensionDelegate(bridgedExtensionDelegate);
    }

    // PRIVATE METHODS

    private ICompletionCallback<List<AppShellError>> getWebSessionCompletionHandler() {
        return new ICompletionCallback<List<AppShellError>>() {
            @Override
            public void onSuccess(List<AppShellError> errors) {
                // Completion can still carry errors for individual sessions; they are joined one
                // per line into a single log entry.
                if(errors != null && errors.size() > 0) {
                    StringBuilder s = new StringBuilder();
                    for (AppShellError error: errors) {
                        s.append(error.toString()).append("\n");
                    }
                    Logger.logError(TAG, " prepareWebSession error: " + s.toString());
                } else {
                    Logger.logDebug(TAG, " prepareWebSession success");
                }
            }

            @Override
            public void onFailure(AppShellError error) {
                Logger.logError(TAG, "prepareWebSession error: " + (error != null? error.toString() : ""));
            }
        };
    }

    MobileSandbox getMobileSandbox() {
        return mobileSandbox;
    }

    void setWebSessionManagerSandbox(ISandbox sandbox) {
        mWebSessionManager.setSandbox(sandbox);
    }

    /**
     * Sets whether realms are supported.
     * @param realmSupported
     */
    public void setRealmSupported(final boolean realmSupported) {
        isRealmSupported = realmSupported;
    }

    public boolean isRealmSupported(){
        return isRealmSupported;
    }

    public void setPerfTracking(boolean isPerfTrackingOn) {
        mIsPerfTrackingOn = isPerfTrackingOn;
    }

    private boolean getPerfTracking() {
        return mIsPerfTrackingOn;
    }

    /**
     * Decrements the WebSession ref counter and invalidates the web session if it has exceeded it allocation
     * @param webSession
     */
    public void releaseWebSession(WebSession webSession) {
        if(mWebSessionManager != null) {
            mWebSessionManager.releaseWebSession(webSession);
        }
    }

    public ISandbox getAppSandbox() {
        return appSandbox;
    }

    public static FeatureFlag getFeatureFlag() {
        return featureFlag;
    }


    /**
     * Retrieve an extension manager instance if available.  May be null
     */
    private ExtensionManager getExtensionManager() {
       // Throws if mPluginManager is null; it is set in the constructor and replaced only with a
       // fresh instance.
       return mPluginManager.getExtensionManager();
    }
}
