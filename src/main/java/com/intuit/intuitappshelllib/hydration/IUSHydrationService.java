/*
 * Hydrates a web session by asking the sandbox's authentication delegate for a hydration URL. When
 * the app supports realms, it first fetches realm info and passes the realm along. It then creates
 * a fresh ShellWebView on the main thread and loads that URL with the auth headers. The service
 * registers itself as the view's event listener, so page-finished and error events come back here
 * and become finished or failed calls on the callbacks given to hydrate. hydrate has to run first,
 * because it stores the callbacks and metric names that every later step reads. With the
 * HYDRATE_WEBSESSION_ASYNC flag on, success is reported as soon as the view is created, without
 * loading the URL.
 */
package com.intuit.intuitappshelllib.hydration;

import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Enum.Feature;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationService;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationServiceCallbacks;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hydration Service implementation for IUS based hydration.
 */
public class IUSHydrationService implements IHydrationService, ShellWebView.ShellWebViewEventListener {
    private static final String TAG = "IUSHydrationService";

    /**
     * Replaced with a new view on the main thread for each hydration URL received. Holding it in a
     * field keeps the view referenced while its page loads.
     */
    private ShellWebView mShellWebViewForHydration;
    /**
     * Set by hydrate and read by every async callback and by createHydrationEvent. If hydrate is
     * called again, events that arrive afterwards go to the newer callbacks.
     */
    private IHydrationServiceCallbacks mHydrationCallback;
    /**
     * Cleared before each load. The first page finish or any reported error sets it, so a later
     * page finish does not report success a second time.
     */
    private boolean mHydrationReported;
    /**
     * Holds the hydration and web config names from MetricUtils. They are published with each
     * timer and also name the load-URL timer. Replaced on every hydrate call.
     */
    private Map<String, String> infoMap = new HashMap<>();
    @Override
    public void hydrate(final Map<String, String> authHeaders, final HydrationConfig hydrationConfig,
                        final IHydrationServiceCallbacks hydrationServiceCallbacks, final ISandbox sandbox, final IWebConfig webConfig) {
        this.mHydrationCallback = hydrationServiceCallbacks;
        String targetUrl;
        // The config's own target URL wins. When it is null or empty, the IUS base URL for the
        // current environment from ConfigManager is used instead.
        if(TextUtils.isEmpty(hydrationConfig.getHydrationTargetUrl())) {
            targetUrl = getHydrationBaseUrl();
        } else {
            targetUrl = hydrationConfig.getHydrationTargetUrl();
        }
        infoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames (webConfig, hydrationConfig);
        // With the async flag on, the URL of a WebShellConfig or WebAppConfig replaces whatever
        // was chosen above. Any other config type keeps the earlier URL.
        if (AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
            Logger.logDebug(TAG, " hydrate HYDRATE_WEBSESSION_ASYNC enabled");
            if (webConfig instanceof WebShellConfig) {
                WebShellConfig webShellConfig = (WebShellConfig) webConfig;
                targetUrl = webShellConfig.getWebShellUrl();
            } else if (webConfig instanceof WebAppConfig) {
                WebAppConfig webAppConfig = (WebAppConfig) webConfig;
                targetUrl = webAppConfig.getWebAppUrl();
            }
        }
        Logger.logDebug(TAG, " hydrate targetUrl: " + targetUrl);
        // Without realm support, a RealmInfo with empty strings is passed, so the authentication
        // delegate receives an empty realm ID.
        if(AppShell.getInstance().isRealmSupported()) {
            Logger.logDebug(TAG, " hydrate app support realm");
            getRealmInfo(targetUrl, authHeaders, sandbox);
        }
        else {
            Logger.logDebug(TAG, " hydrate app doesn't support realm");
            loadHydrationUrl(targetUrl, authHeaders, new IContextDelegate.RealmInfo("",""), sandbox);
        }

    }

    /**
     * Times the realm lookup under GetRealmInfoAsync, ending the timer only on success. A non-null
     * realm is forwarded to loadHydrationUrl. Failures go straight to the hydration callbacks and
     * to the sandbox error log.
     */
    private void getRealmInfo(final String targetUrl, final Map<String, String> authHeaders, final ISandbox sandbox) {
        // Time how long getRealmInfoAsync function takes to return
        MetricUtils.INSTANCE.startPerformanceTimer(createHydrationEvent("GetRealmInfoAsync"));
        sandbox.getContextDelegate().getRealmInfoAsync(new ICompletionCallback<IContextDelegate.RealmInfo>() {
            @Override
            public void onSuccess(IContextDelegate.RealmInfo realmInfo) {
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(createHydrationEvent("GetRealmInfoAsync"), infoMap);
                Logger.logDebug(TAG, "hydrate getRealmInfoAsync onSuccess: " );
                // A null realm with a successful result is reported as a failure.
                if (null != realmInfo) {
                    loadHydrationUrl(targetUrl, authHeaders, realmInfo, sandbox);
                } else {
                    mHydrationCallback.onHydrationServiceFailed(createAppShellErrorWithMessage("Realm info is null"));
                }
            }

            @Override
            public void onFailure(AppShellError appShellError) {
                Logger.logDebug(TAG, "hydrate getRealmInfoAsync appShellError " + appShellError.toString());
                sandbox.getLoggingDelegate().log(LogLevelType.error, "Error performing hydration for IUS v2: " + appShellError.toString(), new HashMap<String, Object>());
                mHydrationCallback.onHydrationServiceFailed(appShellError);
            }
        });
    }

    /**
     * Asks the authentication delegate for the hydration URL of targetUrl in the given realm. The
     * timer name depends on the async flag, and onSuccess reads the same flag to end the matching
     * timer.
     */
    private void loadHydrationUrl(final String targetUrl, final Map<String, String> authHeaders, IContextDelegate.RealmInfo realmInfo, final ISandbox sandbox) {
        if (AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
            MetricUtils.INSTANCE.startPerformanceTimer(createHydrationEvent("hydrateWebSessionAsync"));
        } else {
            MetricUtils.INSTANCE.startPerformanceTimer(createHydrationEvent("RetrieveHydrationUrl"));
        }
        Logger.logDebug(TAG, " targetUrl: " + targetUrl);
        sandbox.getAuthenticationDelegate().retrieveWebSessionHydrationUrlAsync(targetUrl, realmInfo.realmId, new ICompletionCallback<URL>() {
            @Override
            public void onSuccess(final URL hydrationUrl) {
                if (AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
                    MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(createHydrationEvent("hydrateWebSessionAsync"), infoMap);
                } else {
                    MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(createHydrationEvent("RetrieveHydrationUrl"), infoMap);
                }
                Logger.logDebug(TAG, "hydrate retrieveWebSessionHydrationUrlAsync onSuccess: " );
                // A null hydration URL is reported as a failure, the same as a null realm above.
                if (null == hydrationUrl) {
                    mHydrationCallback.onHydrationServiceFailed(createAppShellErrorWithMessage("Hydration url is null"));
                } else {
                    // WebView objects have to be created and used on the main thread. The view
                    // work is therefore posted to the main looper, whatever thread this callback
                    // runs on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebug(TAG, "hydrate Handler run start");
                            // Wrapping the application context in a MutableContextWrapper lets
                            // ShellWebView.setContext swap in another base context later without
                            // recreating the view.
                            mShellWebViewForHydration = new ShellWebView(new MutableContextWrapper(ConfigManager.getInstance().getAppContext()));
                            mShellWebViewForHydration.setShellWebViewEventListener(IUSHydrationService.this);
                            // Cleared before any page event for this view can arrive, so the first
                            // page finish of this load gets reported.
                            mHydrationReported = false;
                            //Initiate the hydration by populating a WebView
                            if (AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
                                Logger.logDebug(TAG,
                                        " HYDRATE_WEBSESSION_ASYNC feature enabled calling onHydrationServiceFinished");
                                // No Need to wait for web shell completion, call onHydrationServiceFinished from here.
                                mHydrationCallback.onHydrationServiceFinished(null);
                            } else {
                                Logger.logDebug(TAG, "" +
                                        " HYDRATE_WEBSESSION_ASYNC feature disabled loadUrl: " + hydrationUrl.toString());
                                // The timer name joins the Hydration and WebShell entries of
                                // infoMap. A missing key becomes the text "null" through string
                                // concatenation rather than throwing.
                                MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("HydrationLoadUrl", infoMap.get("Hydration")+infoMap.get("WebShell")));
                                InstrumentationCallbacks.loadUrlCalled(mShellWebViewForHydration);
                                // The auth headers go with this request. The outcome arrives later
                                // through onPageFinished, onHttpError or onErrors.
                                mShellWebViewForHydration.loadUrl(hydrationUrl.toString(), authHeaders);
                            }
                            Logger.logDebug(TAG, "hydrate Handler run End");
                        }
                    });
                }
            }

            // Retrieval failure is reported to the callbacks before it is written to the sandbox
            // error log.
            @Override
            public void onFailure(AppShellError appShellError) {
                Logger.logDebug(TAG, "hydrate retrieveWebSessionHydrationUrlAsync appShellError " + appShellError.toString());
                mHydrationCallback.onHydrationServiceFailed(appShellError);
                sandbox.getLoggingDelegate().log(LogLevelType.error, "Error performing hydration for IUS v2: " + appShellError.toString(), new HashMap<String, Object>());
            }
        });
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(final String url) {
        // The first finished page counts as success unless an error was already reported.
        // Later pages, such as redirects inside the hydration flow, report nothing more.
        Log.i(TAG, "onPageFinished "+" url: "+url);
        if (mHydrationReported) {
            return;
        }
        mHydrationReported = true;
        //Hydration Done!!
        mHydrationCallback.onHydrationServiceFinished(null);
    }

    @Override
    public void onHttpError(int errorCode, String description, String url) {
        Log.i(TAG, "onHttpError "+" errorCode: "+errorCode+" description: "+description+" url: "+url);
        // HTTP errors and other load errors share checkAndReportError, so either one marks this
        // hydration reported and fails it.
        checkAndReportError(errorCode, description, url);
    }

    @Override
    public void onErrors(int errorCode, String description, String url) {
        Log.i(TAG, "onErrors "+" errorCode: "+errorCode+" description: "+description+" url: "+url);
        checkAndReportError(errorCode, description, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returning false leaves every navigation to the WebView, so redirects in the hydration
        // flow load normally.
        return false;
    }

    /**
     * Method to get the base url for IUS-v2 based hydration.
     * @return Base Url for IUS-v2 hydration.
     */
    String getHydrationBaseUrl() {
        // Looks up the IUS hydration URL for the current app environment. hydrate uses it only
        // when the config has no target URL.
        return ConfigManager.getInstance().getIUSHydrationUrl(ConfigManager.getInstance().getAppEnvironment());
    }

    /**
     * Extract hydrationUrl from response
     *
     * @param responsePayload hydration response json
     * @param callback        parsing callback
     */
    void parseHydrationUrlFromResponse(final String responsePayload, final ICompletionCallback<String> callback) {
        // For example, the payload {"hydrationURL":"x"} passes "x" to onSuccess. A payload without
        // that key, or malformed JSON, throws JSONException and becomes an Internal error carrying
        // the exception message. A null or empty payload fails without any parsing.
        if (!TextUtils.isEmpty(responsePayload)) {
            try {
                JSONObject hydrationJson = new JSONObject(responsePayload);
                callback.onSuccess(hydrationJson.getString("hydrationURL"));
            } catch (JSONException jsonEx) {
                callback.onFailure(createAppShellErrorWithMessage("Exception:"+(jsonEx.getMessage())));
            }
        } else {
            callback.onFailure(createAppShellErrorWithMessage("IUSHydrationServiceIUSHydration response payload null"));
        }
    }

    /**
     * Method to create a "AppShellErrorCode.HydrationErrorCode.Internal" AppShellError instance
     * with the message.
     * @param message error message
     * @return AppShellError containing the message.
     */
    private AppShellError createAppShellErrorWithMessage(String message) {
        Logger.logDebug(TAG, "Error Message: "+message);
        // Every error built here uses the Internal hydration code, so callers can tell the cases
        // apart only by the message.
        return new AppShellError("com.intuit.appshell.hydration",
                AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                "Internal Error during Hydration",
                message);
    }

    /**
     * Method to check for and report an error during hydration.
     * @param errorCode Error Code.
     * @param description Error message.
     * @param url url that had the error.
     */
    private void checkAndReportError(final int errorCode, final String description, final String url) {
        Logger.logError(TAG, "ERROR: "+errorCode+": "+description+" Url : "+url);
        AppShellError appShellError;
        // A 401 maps to the Unauthorized code. Any other code maps to Server, with the code and
        // description appended to the message, e.g. 500 with "boom" gives the server-error text
        // followed by "500: boom".
        if(errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            appShellError = new AppShellError("com.intuit.appshell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.Unauthorized.getValue(),
                    ConfigManager.getInstance().getAppContext().getString(R.string.hydration_failed, url, description),
                    ConfigManager.getInstance().getAppContext().getString(R.string.hydration_unauthorized));
        } else {
            appShellError = new AppShellError("com.intuit.appshell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.Server.getValue(),
                    ConfigManager.getInstance().getAppContext().getString(R.string.hydration_failed, url, description),
                    ConfigManager.getInstance().getAppContext().getString(R.string.hydration_server_error) + errorCode + ": " + description);
        }
        // Set so that a page finish arriving after this error does not also report success.
        mHydrationReported = true;
        mHydrationCallback.onHydrationServiceFailed(appShellError);
        return;
    }

    @Override
    public boolean shouldPollHydration() {
        // Returns false with a poll time of 0, whereas the QBO service asks for polling every 55
        // minutes.
        return false;
    }

    @Override
    public long getHydrationPollTime() {
        return 0;
    }

    /**
     * Builds event names from the event name and the current mHydrationCallback. It therefore uses
     * whichever callbacks the latest hydrate call stored, and a start and its matching end produce
     * the same name.
     */
    private String createHydrationEvent(String eventName) {
        return BaseMetricUtils.INSTANCE.createEvent(eventName, mHydrationCallback);
    }

}
