/*
 * Keeps a pool of web sessions in two lists, inactive (ready to hand out) and active (in use), and
 * builds new sessions from configs read out of "webSessions" extensions. handleExtensionAdded
 * parses each JSON entry into a WebSessionConfig. prepareWebSessions then creates one session per
 * config ahead of time and parks it in the inactive list. getWebSession takes a matching inactive
 * session or builds one from a matching config, and releaseWebSession detaches its WebView and
 * returns it to the inactive list. Sessions whose hydration configs have the same string form
 * share one HydrationManager, and setSandbox should run before any session is created because the
 * sandbox is handed to each new manager and session.
 */
package com.intuit.intuitappshelllib.hydration;

import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppWebSessionExtension;
import com.intuit.intuitappshelllib.extensions.Extension;
import com.intuit.intuitappshelllib.extensions.IExtensionHandler;
import com.intuit.intuitappshelllib.webshell.WebSessionExtension;
import com.intuit.intuitappshelllib.widget.HydrationStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class responsible for tracking and maintaining Web sessions
 */
public class WebSessionManager implements IExtensionHandler {

    private static final String TAG = "WebSessionManager";

    /**
     * Keyed by the hashCode of String.valueOf(hydrationConfig), so configs whose string forms are
     * equal share one manager; a null config maps to the key of the string "null".
     */
    private final Map<Integer, HydrationManager> mHydrationManagers = new HashMap<Integer, HydrationManager>();

    /**
     * Sessions ready for reuse, filled by prepareWebSessions and releaseWebSession and drained by
     * getWebSession; this list object is also the lock used by the synchronized blocks below.
     */
    private final List<WebSession> mInactiveWebSessions = new ArrayList<WebSession>();
    /**
     * Sessions handed out by getWebSession that have not yet been passed to releaseWebSession.
     */
    private final List<WebSession> mActiveWebSessions = new ArrayList<WebSession>();

    /**
     * Searched in insertion order by the config lookup methods, so the first config that fits a
     * widget wins.
     */
    private List<WebSessionConfig> mWebSessionConfigs = new ArrayList<WebSessionConfig>();
    /**
     * Null until setSandbox is called; the value current at creation time is what each new
     * HydrationManager and WebSession receives.
     */
    private ISandbox mSandbox;

    private Gson mGson = new Gson();

    public void setSandbox(ISandbox sandbox) {
        mSandbox = sandbox;
    }

    /**
     * Asynchronously hydrate storage and prime the WebView's HTTP layer for each of the PreparedWebSessions passed in
     *
     * @param webSessionConfigs WebSessionConfigs declared for the app
     * @param callback completion callback
     */
    public void prepareWebSessions(final WebSessionConfig[] webSessionConfigs, ICompletionCallback<List<AppShellError>> callback) {

        // Gathers one error per failed config; the caller always gets this list through onSuccess,
        // even when every config failed.
        final List<AppShellError> errorList = new ArrayList<AppShellError>();

        // With no configs the callback fires at once, on the calling thread, with an empty list.
        if (webSessionConfigs == null || webSessionConfigs.length <= 0) {
            callback.onSuccess(errorList);
            return;
        }

        Logger.logDebug(TAG, "prepareWebSession : hydrate called");
        // Starts at the number of configs, and whichever completion brings it to zero fires the
        // callback; with 3 configs where 2 succeed and 1 fails, the callback runs after the third
        // result with a list holding one error.
        final WebSessionPrepCountdown counter = new WebSessionPrepCountdown(webSessionConfigs.length);
        for (final WebSessionConfig webSessionConfig : webSessionConfigs) {
            // The timer is started and later ended under the event name built from the same
            // config, pairing the two calls.
            MetricUtils.INSTANCE.startPerformanceTimer(createPrepareWebSessionEvent(webSessionConfig));
            createWebSession(webSessionConfig, new ICompletionCallback<WebSession>() {
                @Override
                public void onSuccess(WebSession webSession) {
                    //Publish Metrics - Time taken to prepare preparedWebSession (Hydrate storage and initialize HTTP layer)
                    Map<String, String> params = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(webSessionConfig);
                    MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(createPrepareWebSessionEvent(webSessionConfig), params);

                    // Guarded because session callbacks may arrive on other threads. Not every
                    // read and write of the lists in this class locks them.
                    synchronized (mInactiveWebSessions) {
                        // A non-null session joins the inactive pool and counts toward completion.
                        if (webSession != null) {
                            Logger.logDebug(TAG, "Web Session ready for" + webSession.webSessionConfig.toString());
                            mInactiveWebSessions.add(webSession);

                            if (counter.decrement() == 0) {
                                callback.onSuccess(errorList);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(AppShellError error) {
                    // The cause is wrapped in a WebShellLoadFailed error naming the config, and
                    // the original error is kept in mCausedBy.
                    AppShellError appShellError = new AppShellError("com.intuit.appshell",
                            AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
                            "WebShell load failed with configuration: " + webSessionConfig.toString());
                    appShellError.mCausedBy = error;

                    // Like the success path, this path locks, so errorList and the counter are
                    // touched from several threads under a common lock.
                    synchronized (mInactiveWebSessions) {
                        errorList.add(appShellError);
                        if (counter.decrement() == 0) {
                            callback.onSuccess(errorList);
                        }
                    }
                }
            });
        }
    }

    /**
     * Method to retrieve or create the WebSession for an incoming WebWidgetContext
     * @param widgetDescriptor descriptor of the widget to load
     * @param callback completion callback receiving the session
     */
    public void getWebSession(final IWidgetDescriptor widgetDescriptor, final ICompletionCallback<WebSession> callback) {
        // The inactive pool is searched first; a new session is built only when no pooled session
        // matches.
        Logger.logInfo(TAG, "Looking for WebSession for " + widgetDescriptor.toString());
        WebSession foundSession = null;
        boolean createWebSession = true;
        synchronized (mInactiveWebSessions) {
            if (!mInactiveWebSessions.isEmpty()) {
                for (WebSession session : mInactiveWebSessions) {
                    // Matching uses WebSessionConfig's own rule, and the first pooled session that
                    // matches is taken.
                    if (session.webSessionConfig.match(widgetDescriptor)) {
                        createWebSession = false;
                        foundSession = session;
                        Logger.logInfo(TAG, "Inactive web wession found: " + session.webSessionConfig.toString());
                        break;
                    }
                }
            }
        }

        if (createWebSession) {
            // The config is chosen by descriptor type, web shell or web app; see
            // getWebSessionConfigForCreation.
            WebSessionConfig webSessionConfig = getWebSessionConfigForCreation (widgetDescriptor);
            if (webSessionConfig == null) {

               AppShellError appShellError = new AppShellError("com.intuit.appshell.widget",
                        AppShellErrorCodes.WidgetErrorCode.WebSessionConfigNotFound.getValue(),
                        "Couldn't find a matching web session config to load the widget");

                // When no declared config fits the widget, the caller gets a
                // WebSessionConfigNotFound failure and nothing is created.
                callback.onFailure(appShellError);
            } else {
                Logger.logError(TAG, "Creating a new web session since a matching, inactive session was not found: "
                        + webSessionConfig.toString());
                MetricUtils.INSTANCE.startPerformanceTimer(createPrepareWebSessionEvent(webSessionConfig));
                createWebSession(webSessionConfig, new ICompletionCallback<WebSession>() {
                    @Override
                    public void onSuccess(WebSession webSession) {
                        // A newly built session goes straight to the active list without passing
                        // through the inactive pool.
                        mActiveWebSessions.add(webSession);

                        Logger.logInfo(TAG, "Creation of new web session completed: "
                                + webSessionConfig.toString());

                        Map<String, String> params = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(webSessionConfig);
                        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(createPrepareWebSessionEvent(webSessionConfig), params);

                        callback.onSuccess(webSession);
                    }

                    @Override
                    public void onFailure(AppShellError error) {
                        // Creation failures are passed through unchanged.
                        callback.onFailure(error);
                    }
                });
            }
        } else {
            // The reused session leaves the pool under the lock; in this branch the callback runs
            // synchronously, while a new session completes whenever its startup reports.
            synchronized (mInactiveWebSessions) {
                mInactiveWebSessions.remove(foundSession);
            }
            mActiveWebSessions.add(foundSession);
            callback.onSuccess(foundSession);
        }
    }

    /**
     * Method to handle releasing the WebSession from the WebWidgetContext
     * Removes the WebWidgetProxy's WebView from the WebContainer
     * @param webSession session to release
     */
    public void releaseWebSession(final WebSession webSession) {
        // A null session, or one without a web shell proxy, is ignored and stays in whichever list
        // holds it.
        if (webSession != null && mActiveWebSessions != null && webSession.webShellProxy != null)
        {
            final WebView view = webSession.webShellProxy.getWebView();
            // An attached WebView must be detached on the main thread, so the list move is
            // deferred into the posted runnable; a detached session is moved at once on the
            // calling thread.
            if (view != null && view.getParent() != null) {
                //Remove the WebWidgetProxy WebView from the WebContainer on the UI thread
                Handler mainHandler = new Handler(view.getContext().getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The parent is read again inside the runnable because it may have changed
                        // between posting and running.
                        ViewParent parent = view.getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ((ViewGroup)parent).removeView(view);
                        }

                        //move to inactive list
                        mActiveWebSessions.remove(webSession);
                        // Moving after removeView means the session reenters the pool only once
                        // its WebView is detached.
                        mInactiveWebSessions.add(webSession);
                    }
                });
            } else {
                mActiveWebSessions.remove(webSession);
                mInactiveWebSessions.add(webSession);
            }
        }
    }

    /**
     * Clears hydration in all contained HydrationManagers and drops all tracked web sessions
     */
    public void unInitialize() {
        // Hydration is cleared before the lists are dropped; configs and hydration managers are
        // kept.
        clearHydration();

        mInactiveWebSessions.clear();
        mActiveWebSessions.clear();
    }

    /**
     * Application Life Cycle Handlers
     */
    public void onAppWentToBackground() {
        Logger.logDebug(TAG, "onAppWentToBackground");
        // Only hydration managers hear about the background transition; sessions are not notified.
        for (Map.Entry<Integer, HydrationManager> entry : mHydrationManagers.entrySet()) {
            entry.getValue().onAppWentToBackground();
        }
    }

    public void onAppCameToForeground() {
        Logger.logDebug(TAG, "onAppCameToForeground");
        // Foreground is forwarded to every hydration manager, then to every session in both lists.
        for (Map.Entry<Integer, HydrationManager> entry : mHydrationManagers.entrySet()) {
            entry.getValue().onAppCameToForeground();
        }

        for (WebSession session : mActiveWebSessions) {
            session.onAppCameToForeground();
        }

        for (WebSession session : mInactiveWebSessions) {
            session.onAppCameToForeground();
        }
    }

    /**
     * Internal Helper methods
     */
    private void clearHydration() {
        Logger.logDebug(TAG, "clearHydration");
        for (Map.Entry<Integer, HydrationManager> entry : mHydrationManagers.entrySet()) {
            entry.getValue().clearHydration();
        }
    }

    private HydrationManager getHydrationManager(HydrationConfig hydrationConfig, IWebConfig webConfig) {
        // For two configs with equal string forms, the second lookup finds the manager made for
        // the first, and the webConfig passed by the later caller is not used.
        HydrationManager foundManager = mHydrationManagers.get(String.valueOf(hydrationConfig).hashCode());
        if (foundManager == null) {
            foundManager = new HydrationManager(hydrationConfig, mSandbox, webConfig);
            // The key is computed the same way as in the lookup above, so a later call with an
            // equal config finds this manager.
            mHydrationManagers.put(String.valueOf(hydrationConfig).hashCode(), foundManager);
        }
        return foundManager;
    }

    private void createWebSession(WebSessionConfig webSessionConfig, ICompletionCallback<WebSession> callback) {
        // Each session gets the shared HydrationManager for its hydration config, the sandbox and
        // its config; startup does the preparation and reports through the callback, in parallel
        // mode when the web config allows it.
        WebSession preparedSession = new WebSession(getHydrationManager(
                webSessionConfig.getHydrationConfig(), webSessionConfig.getWebConfig()), mSandbox, webSessionConfig);

        preparedSession.startup(webSessionConfig.getWebConfig().isAllowParallelMode(), callback);
    }

    protected List<WebSession> getActiveWebSessionList() {
        // Returns the live list this class mutates, so callers see later changes and their own
        // changes alter the pool.
        return mActiveWebSessions;
    }

    protected List<WebSession> getInActiveWebSessionList() {
        return mInactiveWebSessions;
    }

    // IExtensionHandler

    @Override
    public void handleExtensionAdded(Extension extension) {
        //read the webExt and create state objects
        if ("webSessions".equals(extension.getType())) {
            // Each JSON object in the extension data describes one session config.
            for (JsonObject webSessionExtJson : extension.getData()) {

                // The web shell form is tried first and accepted only when its webShellConfig and
                // webShellType are both present; otherwise the same JSON is parsed again as a web
                // app extension.
                WebSessionExtension parseWebSessionExtension = mGson.fromJson(webSessionExtJson, WebSessionExtension.class);
                if (parseWebSessionExtension != null && parseWebSessionExtension.webShellConfig != null &&
                        parseWebSessionExtension.webShellConfig.webShellType != null) {
                    WebSessionConfig webSessionConfig = new WebSessionConfig(parseWebSessionExtension);
                    mWebSessionConfigs.add(webSessionConfig);
                } else {
                    WebAppWebSessionExtension webAppWebSessionExtension = mGson.fromJson(webSessionExtJson, WebAppWebSessionExtension.class);
                    if(webAppWebSessionExtension!= null) {
                        WebSessionConfig webSessionConfig = new WebSessionConfig(webAppWebSessionExtension);
                        mWebSessionConfigs.add(webSessionConfig);
                    }
                }
            }
        }
    }

    @Override
    public void handleExtensionRemoved(String name) {
        // Removing the web sessions extension removes every config. Sessions already created are kept.
        if ("webSessions".equals(name)) {
            // Only the config list is cleared, so later getWebSession calls can still reuse pooled
            // sessions but cannot create new ones.
            mWebSessionConfigs.clear();
        }
    }

    public List<WebSessionConfig> getWebSessions() {
        // Same list object as getWebSessionConfigs returns.
        return mWebSessionConfigs;
    }

    protected WebSessionConfig getWebSessionConfigForCreation(IWidgetDescriptor descriptor) {

        if (descriptor == null) {
            // A null descriptor throws instead of returning null, unlike the no-match case.
            throw new IllegalArgumentException("Unable to create a WebSessionConfig from a null WebWidgetContext");
        }
        // retrieve a matching web session to determine if web shell or web app
        if (descriptor instanceof WidgetDescriptor) {
            // Any descriptor that is not a WidgetDescriptor is cast to WebWidgetDescriptor, so
            // another descriptor type would raise ClassCastException here.
            return getWebSessionConfigFromWebShell(((WidgetDescriptor)descriptor).platformConfiguration);
        } else {
            return getWebSessionConfigFromWebApp(((WebWidgetDescriptor)descriptor).platformConfiguration);
        }
    }

    private WebSessionConfig getWebSessionConfigFromWebShell(WidgetDescriptor.PlatformConfiguration platformConfiguration){
        for (WebSessionConfig webSessionConfig: getWebSessions()) {
            // Both session-side values stay null when the config has no hydration config, which
            // counts as strategy none and as no alias.
            HydrationStrategy hydrationStrategy = null;
            String hydrationTargetAlias = null;
            if(webSessionConfig.getHydrationConfig() != null) {
                hydrationStrategy = webSessionConfig.getHydrationConfig().getHydrationStrategy();
                hydrationTargetAlias = webSessionConfig.getHydrationConfig().getHydrationTargetUrlAlias();
            }

            // The widget counts as none when its strategy is missing or equals "none" ignoring
            // case.
            boolean isHydrationStrategyNoneInWebWidget = platformConfiguration.hydrationStrategy == null ||
                    platformConfiguration.hydrationStrategy.equalsIgnoreCase(HydrationStrategy.none.name());

            boolean isHydrationStrategyNoneInWebSession = (hydrationStrategy == null) ||
                    ((hydrationStrategy == HydrationStrategy.none) ? (true):(false));

            // A named match requires a strategy on both sides and compares them by name, ignoring
            // case.
            boolean isHydrationStrategyMatch = (platformConfiguration.hydrationStrategy != null
                    && hydrationStrategy != null
                    && hydrationStrategy.name() != null) ?
                    platformConfiguration.hydrationStrategy.equalsIgnoreCase(hydrationStrategy.name()) : false;

            // The alias is compared only when both sides give one; if either is missing, any alias
            // is accepted.
            boolean checkHydrationTarget = true;
            if (platformConfiguration.hydrationTargetUrlAlias == null  ||
                    hydrationTargetAlias == null) {
                checkHydrationTarget = false;
            }

            // Because && binds tighter than ||, this reads as (both sides none) or (same named
            // strategy); a widget with strategy "NONE" and a config with no hydration config
            // passes through the first part.
            if (isHydrationStrategyNoneInWebWidget && isHydrationStrategyNoneInWebSession || isHydrationStrategyMatch) {
                if (!checkHydrationTarget || platformConfiguration.hydrationTargetUrlAlias.equalsIgnoreCase(hydrationTargetAlias)) {
                    IWebConfig webConfig = webSessionConfig.getWebConfig();
                    // The config qualifies when any supported shell name equals its web shell type
                    // name ignoring case; a config that is not a WebShellConfig never matches
                    // here.
                    for (String webShell : platformConfiguration.supportedWebShells) {
                        if (webConfig instanceof  WebShellConfig &&
                                webShell.equalsIgnoreCase(((WebShellConfig)webConfig).getWebShellType().name())) {
                            return webSessionConfig;
                        }
                    }
                }
            }
        }
        // Returning null makes getWebSession report WebSessionConfigNotFound.
        return null;
    }

    private WebSessionConfig getWebSessionConfigFromWebApp(WebWidgetDescriptor.PlatformConfiguration platformConfiguration) {
        for (WebSessionConfig webSessionConfig: getWebSessions()) {
            HydrationStrategy hydrationStrategy = null;
            String hydrationTargetAlias = null;
            if(webSessionConfig.getHydrationConfig() != null) {
                hydrationStrategy = webSessionConfig.getHydrationConfig().getHydrationStrategy();
                hydrationTargetAlias = webSessionConfig.getHydrationConfig().getHydrationTargetUrlAlias();
            }

            // Same strategy and alias rules as the web shell lookup above.
            boolean isHydrationStrategyNoneInWebWidget = (platformConfiguration.hydrationStrategy == null) ? (true):
                    (platformConfiguration.hydrationStrategy.equalsIgnoreCase(HydrationStrategy.none.name()));

            boolean isHydrationStrategyNoneInWebSession = (hydrationStrategy == null) ?
                    (true): ((hydrationStrategy == HydrationStrategy.none) ? (true):(false));

            boolean isHydrationStrategyMatch = (platformConfiguration.hydrationStrategy != null
                    && hydrationStrategy != null
                    && hydrationStrategy.name() != null) ?
                    platformConfiguration.hydrationStrategy.equalsIgnoreCase(hydrationStrategy.name()) : false;

            boolean checkHydrationTarget = true;
            if (platformConfiguration.hydrationTargetUrlAlias == null  ||
                    hydrationTargetAlias == null) {
                checkHydrationTarget = false;
            }

            if (isHydrationStrategyNoneInWebWidget && isHydrationStrategyNoneInWebSession || isHydrationStrategyMatch) {
                if (!checkHydrationTarget || platformConfiguration.hydrationTargetUrlAlias.equalsIgnoreCase(hydrationTargetAlias)) {
                    IWebConfig webConfig = webSessionConfig.getWebConfig();
                    // A web app widget names one supported app, compared ignoring case with the
                    // WebAppConfig's name; a missing name never matches.
                    if (platformConfiguration.supportedWebApp != null && webConfig instanceof  WebAppConfig &&
                            platformConfiguration.supportedWebApp.equalsIgnoreCase(((WebAppConfig)webConfig).getWebAppName())) {
                        return webSessionConfig;
                    }
                }
            }
        }
        return null;
    }

    public List<WebSessionConfig> getWebSessionConfigs() {
        return mWebSessionConfigs;
    }

    public Gson getmGson() {
        return mGson;
    }

    private String createPrepareWebSessionEvent(WebSessionConfig webSessionConfig) {
        // Both the start and the end of the timer call this with the same config, so their event
        // names are built from the same inputs.
        return BaseMetricUtils.INSTANCE.createEvent("CompletePrepareWebSession", webSessionConfig);
    }

    /**
     * Not thread-safe on its own. Callers in this class decrement it inside the lock.
     */
    class WebSessionPrepCountdown {
        /**
         * Shared by all completion callbacks of one prepareWebSessions call.
         */
        int count = 0;

        public WebSessionPrepCountdown(int initialCount) {
            count = initialCount;
        }

        public int decrement() {
            // Decrements first and returns the new value, so a count of 2 yields 1 and then 0;
            // further calls go negative and never reach zero again.
            --count;
            return count;
        }
    }
}
