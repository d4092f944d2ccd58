package com.intuit.intuitappshelllib.hydration;

import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Enum.Feature;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.perfmon.PerfEventName;
import com.intuit.intuitappshelllib.util.AnalyticsHelper;
import com.intuit.intuitappshelllib.webshell.WebShellProxy;
import com.intuit.intuitappshelllib.webshell.WebShellType;
import com.intuit.intuitappshelllib.widget.HydrationStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class WebSession {

    private static final String TAG = "WebSession";
    private static final String ERROR_WEBSESSION_CONTEXT = "errorWebSessionContext";

    protected final ISandbox mSandbox;
    protected final WebSessionConfig webSessionConfig;
    protected WebShellProxy webShellProxy;
    private final HydrationManager mHydrationMgr;
    private boolean isHydrationSuccessful;
    private boolean isWebShellLoadSuccessful;

    public WebSession(HydrationManager hydrationManager, ISandbox sandbox,
                      WebSessionConfig config) {
        this.webSessionConfig = config;
        mSandbox = sandbox;
        mHydrationMgr = hydrationManager;
        isHydrationSuccessful = false;
        isWebShellLoadSuccessful = false;
    }

    public WebSessionConfig getConfig() {
        return webSessionConfig;
    }

    public HydrationConfig getHydrationConfig() {
        return mHydrationMgr.getHydrationConfig();
    }

    public WebShellProxy getWebShellProxy() {
        return webShellProxy;
    }

    public void setWebShellProxy(WebShellProxy webShellProxy) {
        this.webShellProxy = webShellProxy;
    }

    public void handleSessionExpired(ICompletionCallback<String> callback) {
        this.handleHydration(this.webSessionConfig.getHydrationConfig(), callback);
    }

    /**
     * Async method to fully initialize WebSession & WebShell.
     * Steps:
     * 1. Hydrate if necessary
     * 2. Create HydratedWebView
     * 3. Load Web Shell into WebView
     *
     * @param callback - Callback triggered after all initializations are done.
     */
    public void startup(boolean isParallel, final ICompletionCallback<WebSession> callback) {
        Logger.logInfo(TAG, "Loading a WebSession for " + webSessionConfig.toString());

        // 1. Load Hydration page
        Logger.logInfo(TAG, "\tStep 1: Hydrate if necessary...");

        // The global parallel mode overrides the isParallel argument. Passing false still runs in
        // parallel when that mode is on. The qbo strategy always runs in sequence, since its
        // hydration gives the host that the web shell is loaded from.
        if ((AppShell.getInstance().isParallelWebsessionMode() || isParallel) && (webSessionConfig.getHydrationConfig() == null
                || webSessionConfig.getHydrationConfig().getHydrationStrategy() != HydrationStrategy.qbo)) {
            parallelHydrationLoadAndWebShellLoad(callback);
        } else {
            sequentialHydrationLoadAndWebShellLoad(callback);
        }
    }

    /**
     * This calls back exactly once with the hydration result. It reports success with null when no
     * hydration is configured or the strategy is none. It fails without hydrating when the sandbox
     * has no authentication delegate.
     */
    protected void handleHydration(final HydrationConfig hydrationConfig,
                                   final ICompletionCallback<String> callback) {
        // handle hydration if necessary
        // check if hydration is present in WebSessionConfig
        if (hydrationConfig != null
                && !hydrationConfig.getHydrationStrategy().equals(HydrationStrategy.none)) {
            // check for Auth Delegate
            if (mSandbox.getAuthenticationDelegate() == null) {
                AppShellError error = new AppShellError("com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.MissingAuthDelegate.getValue(),
                        "The AuthenticationDelegate is null. Ensure that AuthenticationDelegate is implemented.");
                callback.onFailure(error);
            } else {
                // The hydration perf event is ended only on success, so a failed hydration leaves
                // it open.
                AppShell.sPerfMonModuleInstance.start(PerfEventName.hydration, null);
                mHydrationMgr.hydrate(new ICompletionCallback<String>() {
                    @Override
                    public void onSuccess(String retVal) {
                        // For the qbo strategy, the web shell URL is rewritten before
                        // callback.onSuccess runs. A sequential startup therefore loads the
                        // updated URL.
                        if (hydrationConfig.getHydrationStrategy() == HydrationStrategy.qbo) {
                            // update webshell url
                            updateWebShellUrlForQBO(retVal);
                        }
                        AppShell.sPerfMonModuleInstance.end(PerfEventName.hydration, null);
                        Map<String, String> properties = new HashMap<>();
                        properties.put("HydrationStrategy", hydrationConfig.getHydrationStrategy().name());
                        AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.hydrateWebSessionSuccess", properties, new HashMap<>());
                        Logger.logDebug(TAG, "prepareWebSession : hydrate success");
                        callback.onSuccess(retVal);
                    }

                    @Override
                    public void onFailure(AppShellError error) {
                        Map<String, String> properties = new HashMap<>();
                        properties.put("HydrationStrategy", hydrationConfig.getHydrationStrategy().name());
                        AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.hydrateWebSessionFailed", properties, new HashMap<>());
                        Logger.logDebug(TAG, "prepareWebSession : hydrate failed");
                        AppShellError sdkError = new AppShellError(
                                "com.intuit.appshell.hydration",
                                AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                                "Unable to hydrate using config: " + hydrationConfig.toString()
                        );
                        // This wraps the hydration manager's error as the cause. Callers always
                        // receive the appshell.hydration Internal code, whatever the underlying
                        // failure was.
                        sdkError.mCausedBy = error;
                        callback.onFailure(sdkError);
                    }
                });
            }

        } else {
            // Hydration is not a pre-requisite, so call success
            callback.onSuccess(null);
        }
    }

    /**
     * Async method to programmatically load Web Shell url into WebView.
     *
     * @param webView  - Webview to load Web Shell into.
     * @param callback - Callback triggered whether loading webShell is succeeded.
     */
    public void loadWebShell(HydratedWebView webView, final ICompletionCallback<WebShellProxy> callback) {
        Logger.logInfo(TAG, "\tStep 3: Load Web Shell into WebView...");
        Logger.logDebug(TAG, "loadWebShell : called");
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CreateJavaScriptBridge", callback));
        // initialize AppShell JS bridge first
        setWebShellProxy(new WebShellProxy(this, mSandbox, webView));

        //get configuration info for successful metrics
        Map<String, String> configInfoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(webSessionConfig.getWebConfig(), webSessionConfig.getHydrationConfig());
        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("CreateJavaScriptBridge", callback), configInfoMap);

        IWebConfig webConfig = webSessionConfig.getWebConfig();
        String url = null;

        // Only WebShellConfig and WebAppConfig provide a URL. Any other IWebConfig leaves url
        // null, and null is passed straight to load.
        if (webConfig instanceof WebShellConfig) {
            WebShellConfig webShellConfig = (WebShellConfig) webConfig;
            url = webShellConfig.getWebShellUrl();

            // On Api Level > 20 and Mint or QBO, enable third party cookies
            if ((WebShellType.mint.equals(webShellConfig.getWebShellType()) || WebShellType.qbo.equals(webShellConfig.getWebShellType())) && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                final CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
        } else if (webConfig instanceof WebAppConfig) {
            url = ((WebAppConfig) webConfig).getWebAppUrl();
        }

        webShellProxy.load(url, callback);
    }

    public void onAppCameToForeground() {
        // This assumes loadWebShell has already run. Before that, webShellProxy is null.
        webShellProxy.verifyJavascriptBridge();
    }

    /**
     * Async method to programmatically 2. Create HydratedWebView & 3. Load Web Shell.
     *
     * @param callback - Callback triggered whether loading webview & webShell is succeeded.
     */
    void createAndLoadWebShell(final ICompletionCallback<WebShellProxy> callback) {
        Logger.logDebug(TAG, "createAndLoadWebView : called");
        // Create a HydratedWebView
        Logger.logInfo(TAG, "\tStep 2: Create HydratedWebView...");

        createHydratedWebView(new ICompletionCallback<HydratedWebView>() {
            @Override
            public void onSuccess(HydratedWebView retVal) {
                // Null is turned into an Internal hydration error, so loadWebShell never receives
                // a null web view.
                if(retVal == null) {
                    Logger.logError(TAG, "createAndLoadWebShell: failed creating hydrated web view");
                    AppShellError error = new AppShellError(
                            "com.intuit.appshell.hydration",
                            AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                            "createAndLoadWebShell: failed creating hydrated web view"
                    );

                    callback.onFailure(error);
                }
                else {
                    loadWebShell(retVal, callback);
                }
            }

            @Override
            public void onFailure(AppShellError error) {
                Logger.logError(TAG, "createAndLoadWebShell: failed creating hydrated web view");
                callback.onFailure(error);
            }
        });
    }

    /**
     * The WebView must be built on the main thread, so creation is posted to the main looper. The
     * callback therefore always runs later on the main thread, even when this method is already
     * called from it.
     */
    private void createHydratedWebView(final ICompletionCallback<HydratedWebView> callback) {
        Logger.logDebug(TAG, "createHydratedWebView called");
        // Create a HydratedWebView on the MainLooper
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A MutableContextWrapper over the application context lets the view's base
                // context be swapped later, for example to an Activity, without recreating the
                // preloaded WebView.
                HydratedWebView hydratedWebView = new HydratedWebView(new MutableContextWrapper(ConfigManager.getInstance().getAppContext()));
                Logger.logInfo(TAG, "\tStep 2: Create HydratedWebView Done!");
                callback.onSuccess(hydratedWebView);
            }
        });
    }

    protected void updateWebShellUrlForQBO(String retVal) {
        // This rechecks the strategy through webSessionConfig rather than the config passed to
        // handleHydration. handleSessionExpired passes the same config, so the two checks agree on
        // that path.
        if (webSessionConfig.getHydrationConfig().getHydrationStrategy() == HydrationStrategy.qbo) {
            IWebConfig webConfig = webSessionConfig.getWebConfig();

            if (webConfig instanceof WebShellConfig) {
                WebShellConfig webShellConfig = (WebShellConfig) webConfig;
                String webShellUrl = webShellConfig.getWebShellUrl();
                String[] separatedUrl = webShellUrl.split(Pattern.quote(".com"), 2);

                // If there is more then one string in seperatedUrl, then we can append the hydrated host name to
                // the web shell path and amke up the new web shell url
                if (separatedUrl.length > 1 && retVal != null) {
                    // retVal is the value passed to onSuccess by the hydration call. It is
                    // prepended as-is, so it must carry the scheme and host with no trailing path.
                    // A hydration that gives no base URL leaves the web shell URL as it is.
                    webShellUrl = retVal + separatedUrl[1];
                    webShellConfig.setWebShellUrl(webShellUrl);
                }
            }
        }
    }

    /**
     * Steps run strictly in order: hydration, then web view creation and web shell load. A
     * hydration failure stops the sequence, so no web view is created.
     */
    private void sequentialHydrationLoadAndWebShellLoad(final ICompletionCallback<WebSession> callback) {
        // Start the Hydration Performance timer which includes getting the credential and load the url
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback));
        handleHydration(webSessionConfig.getHydrationConfig(), new ICompletionCallback<String>() {
            @Override
            public void onSuccess(String retVal) {
                //get configuration info for successful metrics
                Map<String, String> configInfoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(webSessionConfig.getWebConfig(), webSessionConfig.getHydrationConfig());

                //Check if async web session hydration is disabled
                if (!AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
                    // End hydration step performance timer including loading url
                    MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("HydrationLoadUrl", configInfoMap.get("Hydration") + configInfoMap.get("WebShell")), configInfoMap);
                }

                //End the Hydration Performance timer which includes getting the credential
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback), configInfoMap);

                Logger.logInfo(TAG, "\tStep 1: Hydrate Success!");

                // Start the WebShell Performance timer
                MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback));
                createAndLoadWebShell(new ICompletionCallback<WebShellProxy>() {
                    @Override
                    public void onSuccess(WebShellProxy result) {

                        //End the WebShell Performance timer
                        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("WebShellLoadUrl", configInfoMap.get("WebShell") + configInfoMap.get("Hydration")), configInfoMap);

                        //End the WebShell Performance timer including load url
                        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback), configInfoMap);

                        Logger.logInfo(TAG, "\tStep 3: Load Web Shell into WebView Done!");

                        // Report analytics : preload web session success
                        Map<String, String> properties = webSessionConfig.toMap();
                        AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.preloadWebSessionSuccess", properties, null);
                        callback.onSuccess(WebSession.this);

                    }

                    @Override
                    public void onFailure(AppShellError error) {
                        // Report analytics : preload web session failed
                        Map<String, String> properties = webSessionConfig.toMap();
                        AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.preloadWebSessionFailed", properties, null);
                        Log.e(TAG, " createAndLoadWebShell onFailure: " + (error != null ? error.toString() : ""));
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(AppShellError error) {
                Log.e(TAG, " createAndLoadWebShell onFailure: " + (error != null ? error.toString() : ""));
                callback.onFailure(error);
            }
        });
    }

    /**
     * Hydration and web shell loading are started together, and the flags below join their
     * results. This relies on both callbacks running on the same thread, as the flags are plain
     * booleans with no synchronisation.
     */
    private void parallelHydrationLoadAndWebShellLoad(final ICompletionCallback<WebSession> callback) {
        // Start the Hydration Performance timer which includes getting the credential and load the url
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback));
        handleHydration(webSessionConfig.getHydrationConfig(), new ICompletionCallback<String>() {
            @Override
            public void onSuccess(String retVal) {
                //get configuration info for successful metrics
                Map<String, String> configInfoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(webSessionConfig.getWebConfig(), webSessionConfig.getHydrationConfig());

                //Check if async web session hydration is disabled
                if (!AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
                    // End hydration step performance timer including loading url
                    MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("HydrationLoadUrl", configInfoMap.get("Hydration") + configInfoMap.get("WebShell")), configInfoMap);
                }

                //End the Hydration Performance timer which includes getting the credential
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback), configInfoMap);
                Logger.logInfo(TAG, "\tStep 1: Hydrate Success!");

                // The parallel path completes through a two-flag join. Whichever of hydration or
                // web shell load finishes second sees the other flag set and fires
                // callback.onSuccess. That callback fires only once, and only after both succeed.
                isHydrationSuccessful = true;
                if (isWebShellLoadSuccessful) {
                    callback.onSuccess(WebSession.this);
                    // Only this branch's own flag is reset here. The web shell flag stays true, so
                    // a later handleSessionExpired does not pass through this path and cannot fire
                    // startup's callback again.
                    isHydrationSuccessful = false;
                }
            }

            @Override
            public void onFailure(AppShellError error) {
                Log.e(TAG, " createAndLoadWebShell onFailure: " + (error != null ? error.toString() : ""));
                // A failure on either branch calls callback.onFailure without clearing the other
                // branch's state. If the other branch later succeeds or fails, it may invoke the
                // same callback again.
                callback.onFailure(error);
            }
        });

        // Call createAndLoadWebShell irrespective of the result of Hydration async call.
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback));
        // This starts at the same time as hydration, so the web view can load the web shell URL
        // before hydration ends. startup therefore never sends the qbo strategy here, as
        // updateWebShellUrlForQBO rewrites that URL.
        createAndLoadWebShell(new ICompletionCallback<WebShellProxy>() {
            @Override
            public void onSuccess(WebShellProxy result) {
                //get configuration info for successful metrics
                final Map<String, String> infoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(webSessionConfig.getWebConfig(), webSessionConfig.getHydrationConfig());

                // End the WebShell Performance timer
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("WebShellLoadUrl", infoMap.get("WebShell") + infoMap.get("Hydration")), infoMap);

                //End the WebShell Performance timer including load url
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback), infoMap);
                Logger.logInfo(TAG, "\tStep 3: Load Web Shell into WebView Done!");

                // Report analytics : preload web session success
                Map<String, String> properties = webSessionConfig.toMap();
                AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.preloadWebSessionSuccess", properties, null);

                // This mirrors the hydration branch. If hydration has already set its flag, this
                // completion is the second one and finishes the startup.
                isWebShellLoadSuccessful = true;
                if (isHydrationSuccessful) {
                    callback.onSuccess(WebSession.this);
                    isWebShellLoadSuccessful = false;
                }
            }

            @Override
            public void onFailure(AppShellError error) {
                // Report analytics : preload web session failed
                Map<String, String> properties = webSessionConfig.toMap();
                AnalyticsHelper.INSTANCE.trackEvent("IntuitAppShell.preloadWebSessionFailed", properties, null);
                Log.e(TAG, " createAndLoadWebShell onFailure: " + (error != null ? error.toString() : ""));

                callback.onFailure(error);
            }
        });
    }

    boolean isHydrationSuccessful() {
        return isHydrationSuccessful;
    }

    boolean isWebShellLoadSuccessful() {
        return isWebShellLoadSuccessful;
    }
}
