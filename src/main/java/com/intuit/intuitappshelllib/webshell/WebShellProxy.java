/*
 * Hosts a web shell page in a hydrated WebView and connects it to the native sandbox through a
 * script bridge. load() adds shell-context query parameters, and loadWebShell then posts to the
 * main looper, starts a timeout timer and loads the URL. When onPageFinished sees the shell URL,
 * the bridge scripts are injected, and the page then talks back through Bridge messages that
 * handleMessage routes by category to the handlers in mMessageHandlers. A "loaded" shell event
 * applies plugin overrides and then either completes the pending load callback or reloads the
 * widget already shown. Page-load, bridge, shell-event and timeout errors all go through
 * handleWebShellError.
 */
package com.intuit.intuitappshelllib.webshell;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.gson.Gson;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IErrorCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;
import com.intuit.intuitappshelllib.bridge.Bridge;
import com.intuit.intuitappshelllib.bridge.IBridgeResponder;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.IPromiseCallback;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.WebPromiseHelper;
import com.intuit.intuitappshelllib.bridge.handlers.ActionMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.AnalyticsMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.ContextMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.DataMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.ExtensionActionMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.HelpMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.IJSMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.LoggingMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.PerformanceMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.PromiseMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.UIMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.WebShellEventMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.WidgetEventMessageHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.hydration.HydratedWebView;
import com.intuit.intuitappshelllib.hydration.ShellWebView;
import com.intuit.intuitappshelllib.hydration.WebSession;
import com.intuit.intuitappshelllib.hydration.WebShellConfig;
import com.intuit.intuitappshelllib.perfmon.PerfEventName;
import com.intuit.intuitappshelllib.plugin.EventData;
import com.intuit.intuitappshelllib.plugin.PluginConfig;
import com.intuit.intuitappshelllib.util.ErrorHandler;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * As IBridgeResponder it receives the page's messages from the Bridge built in the constructor. As
 * ShellWebViewEventListener it gets page lifecycle callbacks once loadWebShell registers it. As
 * WidgetElementActionDelegate it answers UI element actions with an error.
 */
public class WebShellProxy
        implements IBridgeResponder, ShellWebView.ShellWebViewEventListener, WidgetElement.WidgetElementActionDelegate {
    private static final String TAG = "WebShellProxy";
    /**
     * Supplies the web config (shell type, URLs, plugin overrides) and refreshes the session when
     * the page reports it expired.
     */
    private final WebSession mWebSession;
    private final HydratedWebView mWebView;
    /**
     * Built once in the constructor around mWebView with this proxy as responder;
     * setupJavascriptBridge uses it to inject scripts.
     */
    private Bridge mBridge;
    /**
     * Holds the loaded URL, including the parameters added by load(). Before the shell loads,
     * onPageStarted replaces it with any redirect target, and onPageFinished and
     * shouldOverrideUrlLoading compare URLs against it.
     */
    private String mShellUrl;
    /**
     * Non-null only while a load timeout is pending. Start creates it only when it is null, and
     * cancel sets it back to null, so at most one timer runs.
     */
    private WebShellTimer mWebShellTimer;
    /**
     * Filled from the session config; loadWebShell joins its "WebShell" and "Hydration" entries to
     * name the load metric.
     */
    private Map<String, String> infoMap = new HashMap<>();
    /**
     * Stays qbo unless the web config is a WebShellConfig. The intuit type rejects preload and
     * skips waiting for the load promise, and plugin overrides run only for qbo.
     */
    private WebShellType mWebShellType = WebShellType.qbo;

    /**
     * Keyed by MessageCategory.value; handleMessage looks handlers up here.
     */
    private final SparseArray<IJSMessageHandler> mMessageHandlers = new SparseArray<>();
    /**
     * Becomes true only when the bridge scripts answer "true". Before that, navigations update
     * mShellUrl; after it, navigations to other URLs go to the action delegate.
     */
    private boolean mShellLoaded = false;
    /**
     * Set when a widget load reports success and cleared by releaseWidget. While it is true, a
     * later "loaded" shell event reloads mLoadedWidget with mInitialProps instead of completing
     * the load callback.
     */
    private boolean mIsWidgetLoaded = false;
    /**
     * Pending callback from load(). It is completed at most once, because webShellLoaded and
     * handleWebShellError both clear it after use.
     */
    private ICompletionCallback mWebShellCallback = null;
    /**
     * Holds widgetId and widgetVersion of the current widget. It is null before loadWidget and
     * after a successful unloadWidget, and navigation logging then uses an empty context.
     */
    private Map<String, Object> mWidgetContext = null;
    private ISandbox mSandbox;
    /**
     * Together with mLoadedWidget, kept so the widget can be loaded again after the shell reloads.
     */
    private WidgetLoadInitialProperties mInitialProps = null;
    private IWidget mLoadedWidget = null;

    /**
     * SparseArray.put overwrites, so this replaces any handler already set for the category,
     * including the defaults set up in the constructor.
     */
    public void registerMessageHandler(MessageCategory category, IJSMessageHandler handler) {
        mMessageHandlers.put(category.value, handler);
    }

    public WebShellProxy(WebSession webSession, ISandbox sandbox, HydratedWebView webView) {
        mWebSession = webSession;
        // The shell type comes from the session's web config, so the session is read before any
        // other setup.
        IWebConfig webConfig = mWebSession.getConfig().getWebConfig();
        if (webConfig instanceof WebShellConfig) {
            mWebShellType = ((WebShellConfig) webConfig).getWebShellType();
        }
        mSandbox = sandbox;
        // setup all the message handlers
        mMessageHandlers.put(MessageCategory.actions.value, new ActionMessageHandler());
        mMessageHandlers.put(MessageCategory.analytics.value, new AnalyticsMessageHandler());
        mMessageHandlers.put(MessageCategory.context.value, new ContextMessageHandler());
        mMessageHandlers.put(MessageCategory.data.value, new DataMessageHandler());
        mMessageHandlers.put(MessageCategory.help.value, new HelpMessageHandler());
        mMessageHandlers.put(MessageCategory.logging.value, new LoggingMessageHandler());
        mMessageHandlers.put(MessageCategory.promise.value, new PromiseMessageHandler());
        // The UI handler holds this proxy, and shell events come back through the inner
        // WebShellEventDelegate, which cancels the timer and drives the load steps.
        mMessageHandlers.put(MessageCategory.ui.value, new UIMessageHandler(this));
        mMessageHandlers.put(MessageCategory.webShellEvent.value,
                new WebShellEventMessageHandler(new WebShellEventDelegate()));
        mMessageHandlers.put(MessageCategory.widgetEvent.value, new WidgetEventMessageHandler());
        mMessageHandlers.put(MessageCategory.performance.value, new PerformanceMessageHandler());
        mMessageHandlers.put(MessageCategory.extensionAction.value, new ExtensionActionMessageHandler());

        // Must be assigned before createBridge, because the Bridge is constructed around mWebView.
        mWebView = webView;
        createBridge();
        if (mWebSession != null) {
            // Loads the names used to label the load metric in loadWebShell.
            infoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(mWebSession.getConfig());
        }
    }

    public void setSandbox(ISandbox sandbox) {
        mSandbox = sandbox;
    }

    public ISandbox getSandbox() {
        return mSandbox;
    }

    /**
     * On a null or empty URL the callback fails at once with WebShellUrlEmpty and nothing is
     * loaded. Otherwise the outcome arrives later, through webShellLoaded or handleWebShellError.
     */
    public void load(String shellUrl, final ICompletionCallback completionHandler) {
        mWebShellCallback = completionHandler;

        if (TextUtils.isEmpty(shellUrl)) {
            AppShellError error = new AppShellError(
                    "com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.WebShellUrlEmpty.getValue(), "Web Shell Url is empty");

            completionHandler.onFailure(error);
        } else {
            mShellUrl = shellUrl;
            if (AppShell.getInstance().getShellContext() != null) {
                mShellUrl = getUrlWithQueryParam(mShellUrl,
                        AppShell.getInstance().getShellContext().getContextURLParameters());
            }
            Logger.logDebug(TAG, "WebShellURL loaded: " + mShellUrl);
            loadWebShell(mShellUrl);
        }
    }

    /**
     * Uri.Builder appends each entry and encodes it, and parameters already in the URL are kept
     * rather than replaced. A null URL returns null; params must not be null.
     */
    protected String getUrlWithQueryParam(String webShellUrl, Map<String, String> params) {
        if (webShellUrl == null) {
            return null;
        }

        Uri uri = Uri.parse(webShellUrl);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> queryParam : params.entrySet()) {
            builder.appendQueryParameter(queryParam.getKey(), queryParam.getValue());
        }
        return builder.toString();
    }

    @Override
    public void onPageFinished(final String url) {
        if (url.equalsIgnoreCase(mShellUrl)) {
            Logger.logDebug(TAG, "load - onPageFinished : called");
            setupJavascriptBridge(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if ("true".equals(value)) {
                        Logger.logDebug(TAG, "load - setupBridge : success");
                        mShellLoaded = true;
                    } else {
                        Logger.logDebug(TAG, "load - setupBridge : " + value);
                        Context appContext = ConfigManager.getInstance().getAppContext();
                        // The message includes both the URL and the value the script returned.
                        AppShellError error = new AppShellError(
                                "com.intuit.appshell",
                                AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
                                appContext.getString(R.string.web_shell_load_failed, url, value),
                                appContext.getString(R.string.error_in_loading_bridge));

                        handleWebShellError(error);
                    }
                }

            });
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (!mShellLoaded && !mShellUrl.equals(url)) {
            Logger.logDebug(TAG,
                    "load - onPageStarted - redirect detected before shell loaded: " + url);
            mShellUrl = url;
        }
    }

    @Override
    public void onHttpError(int errorCode, String description, String failingUrl) {
        Logger.logDebug(TAG, "onHttpError : " + errorCode + ": " + description + " " + failingUrl);

        IWebConfig webConfig = mWebSession.getConfig().getWebConfig();
        String webUrl = null;
        if (webConfig instanceof WebShellConfig) {
            webUrl = ((WebShellConfig) webConfig).getWebShellUrl();
        } else if (webConfig instanceof WebAppConfig) {
            webUrl = ((WebAppConfig) webConfig).getWebAppUrl();
        }

        if (!webUrl.equals(failingUrl)) {
            return;
        }

        Context appContext = ConfigManager.getInstance().getAppContext();
        AppShellError error = new AppShellError(
                "com.intuit.appshell",
                AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
                appContext.getString(R.string.web_shell_load_failed_with_error, failingUrl, description));

        handleWebShellError(error);
    }

    @Override
    public void onErrors(int errorCode, String description, String failingUrl) {
        Logger.logDebug(TAG, "onReceivedError : " + errorCode + " " + failingUrl);

        Context appContext = ConfigManager.getInstance().getAppContext();
        AppShellError error = null;
        switch (errorCode) {
            case WebViewClient.ERROR_BAD_URL:                       // -12. Malformed URL.
            case WebViewClient.ERROR_TIMEOUT:                       // -8.  The connection to the server timed out.
            case WebViewClient.ERROR_CONNECT:                       // -6.  Failed to connect to the server.
            case WebViewClient.ERROR_HOST_LOOKUP:                   // -2.  Failed to perform a host name lookup
            case WebViewClient.ERROR_UNKNOWN:                       // -1.  Generic error
                error = new AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
                        appContext.getString(R.string.web_shell_load_failed_with_error, failingUrl,
                                description));
                break;
            default:
                break;
        }

        if (error != null) {
            handleWebShellError(error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final String url) {

        if (mShellLoaded && !url.equalsIgnoreCase(mShellUrl)) {
            String actionId = "navigate";
            Map<String, Object> urlParam = new HashMap<>();
            urlParam.put("url", url);

            // Stays empty when no widget is loaded; otherwise only the widget id and version are
            // passed along.
            Map<String, Object> widgetContext = new HashMap<>();
            if (mWidgetContext != null) {
                mSandbox.getLoggingDelegate().log(LogLevelType.info,
                        "Navigating to an external url: " + url, mWidgetContext);

                widgetContext.put("widgetId", mWidgetContext.get("widgetId"));
                widgetContext.put("widgetVersion", mWidgetContext.get("widgetVersion"));
            } else {
                mSandbox.getLoggingDelegate().log(LogLevelType.info,
                        "Navigating to an external url outside the context of a widget: "+ url,
                        new HashMap<String, Object>());
            }

            mSandbox.getActionDelegate().doAction(
                    actionId,
                    urlParam,
                    widgetContext,
                    new ICompletionCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // do nothing
                        }

                        @Override
                        public void onFailure(AppShellError e) {
                            // A failed navigation is only logged; nothing else is retried or
                            // reported.
                            Map<String, Object> context = mWidgetContext != null ? mWidgetContext : new HashMap<String, Object>();
                            mSandbox.getLoggingDelegate().log(LogLevelType.error,
                                    "Unable to navigate to an external url: " + url + "\n Error: " + e.toString(),
                                    context);
                        }
                    }
            );

            return true;
        }

        return false;
    }

    /**
     * Registers this proxy as listener before posting, so page callbacks for this load reach it.
     * The WebView work runs on the main looper.
     */
    private void loadWebShell(final String shellUrl) {
        mWebView.setShellWebViewEventListener(this);
        Logger.logDebug(TAG, "loadWebShell : called with " + shellUrl);

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "Inside main thread for web shell load: loading "+shellUrl);
                //Check if shell load doesn't happen
                startWebShellCheckEventTimer();
                AppShell.sPerfMonModuleInstance.start(PerfEventName.webShellCoreLoad, null);

                MetricUtils.INSTANCE.startPerformanceTimer(
                        BaseMetricUtils.INSTANCE.createEvent("WebShellLoadUrl",
                        infoMap.get("WebShell")+infoMap.get("Hydration")));

                InstrumentationCallbacks.loadUrlCalled(mWebView);
                mWebView.loadUrl(shellUrl);
            }
        });
    }

    /**
     * Cancels the timer so a timeout cannot report a second error. If a load callback is pending,
     * it fails once and is cleared; otherwise the error goes to ErrorHandler, as do errors after
     * the load has completed.
     */
    private void handleWebShellError(AppShellError error) {
        Logger.logDebug(TAG, " handleWebShellError: called " + error.mDetailMessage);
        cancelWebShellCheckEventTimer();
        if (mWebShellCallback != null) {
            mWebShellCallback.onFailure(error);
            mWebShellCallback = null;
        } else {
            ErrorHandler.notify(error, ConfigManager.getInstance().getAppContext());
        }
    }

    @Override
    public void handleMessage(BridgeMessage message, IBridgeResponderCompletionHandler completionHandler) {
        Logger.logDebug(TAG, " handleMessage: called");

        Context appContext = ConfigManager.getInstance().getAppContext();
        if (message != null) {
            // A category value that is not recognized gives null here, which leads to the
            // UnknownCategory reply below.
            MessageCategory messageCategory = MessageCategory.fromValue(message.category);
            Logger.logDebug(TAG, " messageCategory: called " + messageCategory);
            if (messageCategory != null) {

                Logger.logDebug(TAG, " messageCategory: name " + messageCategory.name());
                IJSMessageHandler handler = mMessageHandlers.get(messageCategory.value);
                if (null != handler) {
                    if (handler.isMessageValid(message)) {
                        // send the message to the right handler
                        handler.handleMessage(mSandbox, message, completionHandler);
                    } else {
                        AppShellError appError = new AppShellError("com.intuit.appshell.bridge",
                                AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
                        appError.mMessage = appContext.getString(R.string.unable_to_handle_message, message);
                        appError.mDetailMessage = appContext.getString(R.string.invalid_message);

                        completionHandler.complete(message, null, appError);
                    }
                } else {
                    AppShellError error = new AppShellError("com.intuit.appshell.bridge",
                            AppShellErrorCodes.BridgeErrorCode.CategoryNotSupported.getValue(), "");
                    error.mMessage = appContext.getString(R.string.unable_to_handle_message, message);
                    error.mDetailMessage = appContext.getString(R.string.no_handler_found,
                            messageCategory.name());
                    completionHandler.complete(message, null, error);
                }
            } else {
                AppShellError appError = new AppShellError("com.intuit.appshell.bridge",
                        AppShellErrorCodes.BridgeErrorCode.UnknownCategory.getValue(), "");
                // Unlike the other two cases, the detail message carries the whole message as
                // JSON.
                appError.mMessage = appContext.getString(R.string.unable_to_handle_message);
                appError.mDetailMessage = appContext.getString(R.string.message_category_unknown,
                        Utils.getJsonString(message));

                completionHandler.complete(message, null, appError);
            }
        }
    }

    @Override
    public void handleError(AppShellError error) {
        handleWebShellError(error);
    }

    /**
     * Widget, props and context are recorded at once, before the script runs, so that navigation
     * logging and a later shell reload can use them. A non-null context replaces the WebView's
     * context; the reload path passes null and keeps the current one.
     */
    public void loadWidget(final IWidget widgetProxy,
                           Context context,
                           final WidgetLoadInitialProperties initialProps,
                           final IWidgetCallback callback) {

        Logger.logDebug(TAG, "loadWidget : called");
        Logger.logDebug("LoadPreloadPerf", "Start time for load : " + System.currentTimeMillis());
        mLoadedWidget = widgetProxy;
        mInitialProps = initialProps;
        mWidgetContext = new HashMap<>();
        mWidgetContext.put("widgetId", widgetProxy.getWidgetId());
        mWidgetContext.put("widgetVersion", widgetProxy.getWidgetVersion());

        if (context != null) {
            getWebView().setContext(context);
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For widget "w" version "1.0", this builds IntuitWebShell.loadWidget('w',
                // '1.0',{props JSON}); initialProps must not be null.
                final String jsToLoadWidget = "IntuitWebShell.loadWidget('" + widgetProxy.getWidgetId() + "', '"
                        + widgetProxy.getWidgetVersion() + "'," + initialProps.toJson() + ");";
                Logger.logDebug(TAG, "loadWidget : " + jsToLoadWidget);

                // The intuit type posts the script separately and reports success at once, without
                // waiting for the script's result.
                if (mWebShellType == WebShellType.intuit) {
                    // Fire and forget: success is reported without waiting for the script result.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Below KitKat there is no evaluateJavascript, so the call is wrapped
                            // in a javascript: URL and polyfillLoadingWidget is flagged.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                AppShell.getInstance().polyfillLoadingWidget = true;
                                AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetLoad, widgetProxy);
                                String js = "javascript:(function() {" + jsToLoadWidget + ";})()";
                                InstrumentationCallbacks.loadUrlCalled(mWebView);
                                mWebView.loadUrl(js);
                            } else {
                                AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetLoad, widgetProxy);
                                mWebView.evaluateJavascript(jsToLoadWidget, null);
                            }
                            // Both timings end right after the script is dispatched, so they cover
                            // dispatch rather than the widget's own load.
                            AppShell.sPerfMonModuleInstance.end(PerfEventName.webWidgetLoad, widgetProxy);
                            AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLoadEndToEnd, widgetProxy);
                        }
                    });

                    mIsWidgetLoaded = true;
                    callback.onSuccess(widgetProxy);

                } else {
                    // The other shell types wait for the promise, and both timings end on its
                    // result whether it succeeds or fails.
                    AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetLoad, widgetProxy);
                    WebPromiseHelper.evaluateJavaScriptPromise(jsToLoadWidget, mWebView, new IPromiseCallback() {
                        @Override
                        public void callback(Object result, AppShellError causedBy) {
                            Logger.logDebug("LoadPreloadPerf", "End time for load : " + System.currentTimeMillis());
                            AppShell.sPerfMonModuleInstance.end(PerfEventName.webWidgetLoad, widgetProxy);
                            AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLoadEndToEnd, widgetProxy);

                            if (causedBy == null) {
                                // The promise result is treated as a String of performance data
                                // and recorded against the widget.
                                String eventData = (String) result;
                                AppShell.sPerfMonModuleInstance.addWebPerformanceData(eventData, widgetProxy);
                                mIsWidgetLoaded = true;
                                callback.onSuccess(widgetProxy);
                            } else {
                                // The page's error is kept as mCausedBy under an
                                // UnableToLoadWidget error naming the widget id and version.
                                AppShellError error = new AppShellError("com.intuit.appshell.webshell",
                                        AppShellErrorCodes.WebShellErrorCode.UnableToLoadWidget.getValue(),
                                        "Failed to load widget: " + widgetProxy.getWidgetId() + " - " + widgetProxy.getWidgetVersion());
                                error.mCausedBy = causedBy;
                                callback.onFailure(error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The intuit type fails at once with OperationNotSupported. Other types post
     * IntuitWebShell.preloadWidget('id', 'version') to the main looper and report the promise
     * result.
     */
    public void preloadWidget(final IWidget widgetProxy, final IWidgetCallback callback) {
        Logger.logDebug(TAG, "preloadWidget : called");
        if (mWebShellType == WebShellType.intuit) {
            callback.onFailure(new AppShellError("com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.OperationNotSupported.getValue(),
                    "Preload widget is not supported for Web shell type : " + mWebShellType));
            return;
        }
        Logger.logDebug("LoadPreloadPerf", "Start time for preload : " + System.currentTimeMillis());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetPreload, widgetProxy);
                String jsToPreloadWidget = "IntuitWebShell.preloadWidget('" + widgetProxy.getWidgetId() + "', '" + widgetProxy.getWidgetVersion() + "');";
                WebPromiseHelper.evaluateJavaScriptPromise(jsToPreloadWidget, mWebView, new IPromiseCallback() {
                    @Override
                    public void callback(Object result, AppShellError error) {
                        Logger.logDebug("LoadPreloadPerf", "End time for preload : " + System.currentTimeMillis());

                        Logger.logDebug(TAG, "Preload result is : " + result + " and error is : " + error);

                        if (error == null) {
                            // The preload timing ends only on success.
                            AppShell.sPerfMonModuleInstance.end(PerfEventName.webWidgetPreload, widgetProxy);
                            callback.onSuccess(widgetProxy);
                        } else {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the load methods, this does not post to the main looper. On success only
     * mWidgetContext is cleared; mLoadedWidget and mIsWidgetLoaded stay set until releaseWidget.
     */
    public void unloadWidget(final ICompletionCallback<Object> callback) {
        WebPromiseHelper.evaluateJavaScriptPromise("IntuitWebShell.unloadWidget()", mWebView, new IPromiseCallback() {
            @Override
            public void callback(Object result, AppShellError e) {
                if (e != null) {
                    callback.onFailure(e);
                } else {
                    mWidgetContext = null;
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Clearing mIsWidgetLoaded makes a later "loaded" event complete a load instead of reloading a
     * widget. The WebView context set by loadWidget is swapped back to the application context.
     */
    public void releaseWidget() {
        mIsWidgetLoaded = false;
        mLoadedWidget = null;
        mInitialProps = null;
        getWebView().setContext(ConfigManager.getInstance().getAppContext());
    }

    public HydratedWebView getWebView() {
        return mWebView;
    }

    WebShellType getWebShellType() {
        return mWebShellType;
    }

    private void createBridge() {
        Logger.logDebug(TAG, "createBridge : called");
        // setup the bridge with the bridgeResponder.
        mBridge = new Bridge(mWebView, this);
    }

    /**
     * When the OS supports promises, MobileShell is loaded directly. Otherwise the Promise script
     * is loaded first, and MobileShell only after Promise returns "true". A failed Promise load
     * passes a text other than "true", which onPageFinished treats as a bridge failure.
     */
    private void setupJavascriptBridge(final ValueCallback<String> completionCallback) {
        Logger.logDebug(TAG, "setupJavascriptBridge : called");

        final Context applicationContext = ConfigManager.getInstance().getAppContext();

        if (Utils.isPromiseSupportedByOS()) {
            // load the MobileShell
            mBridge.loadJS("MobileShell", applicationContext, completionCallback);
        } else {
            // first load the promise js then the mobile shell js
            mBridge.loadJS("Promise", applicationContext, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    if ("true".equals(result)) {
                        mBridge.loadJS("MobileShell", applicationContext, completionCallback);
                    } else {
                        completionCallback.onReceiveValue("Can not load Promise Bridge: " + result);
                    }
                }
            });
        }
    }

    /**
     * For a non-qbo type or an empty override map, the callback runs once with "Nothing to
     * override". Otherwise each entry is evaluated separately, and promiseCallback runs once for
     * each entry as its promise settles.
     */
    private void overridePlugins(final IPromiseCallback promiseCallback) {
        Logger.logDebug(TAG, "overridePlugins : called");

        final Map<String, String> pluginOverrides = mWebSession.getConfig().getWebConfig().getPluginOverrides();
        if (!WebShellType.qbo.equals(mWebShellType) || pluginOverrides.isEmpty()) {
            promiseCallback.callback("Nothing to override", null);
        } else {
            for (final String upliftedPluginId : pluginOverrides.keySet()) {

                final String pluginUrl = pluginOverrides.get(upliftedPluginId);

                // build the plugin override JS
                final String refreshPlugin = "IntuitWebShell.refreshPlugin(\"" + upliftedPluginId + "\", \"" + pluginUrl + "\")";
                Logger.logDebug(TAG, "overridePlugins : Overriding '" + upliftedPluginId + "' with: " + pluginUrl);
                // load it with promise
                WebPromiseHelper.evaluateJavaScriptPromise(refreshPlugin, mWebView, new IPromiseCallback() {
                    @Override
                    public void callback(Object result, AppShellError e) {

                        if (null == e) {
                            Logger.logDebug(TAG, "overridePlugins : " + upliftedPluginId + " done!");
                        } else {
                            Logger.logDebug(TAG, "overridePlugins failed: " + e.toString());
                        }

                        promiseCallback.callback(result, e);
                    }
                });

            }

        }

        // Logged as soon as the evaluations are started, not when they finish.
        Logger.logDebug(TAG, "overridePlugins : all done!");
    }

    /**
     * Passes this proxy to the pending load callback and clears it, so later calls do nothing.
     */
    public void webShellLoaded() {
        if (mWebShellCallback != null) {
            mWebShellCallback.onSuccess(this);
            mWebShellCallback = null;
        }
    }

    /**
     * On KitKat and above, reads the page's JSBridge global; the result comes back as JSON text.
     * If it is "null", the page is reloaded, which goes through onPageFinished and injects the
     * bridge again when the URL matches mShellUrl. Below KitKat nothing is checked.
     */
    public void verifyJavascriptBridge() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript("JSBridge", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i(TAG, "Received value about JSBridge: " + value);
                            if ("null".equals(value)) {
                                Log.i(TAG, "Refreshing the WebView because the JSBridge is null...");
                                mWebView.reload();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives events from WebShellEventMessageHandler. Each event and each shell error cancels
     * the load timer first, so any reply from the page, even an unknown event, stops the timeout.
     */
    private class WebShellEventDelegate implements IShellEventDelegate {
        @Override
        public void handleShellError(AppShellError error) {
            cancelWebShellCheckEventTimer();
            handleWebShellError(error);
        }

        @Override
        public void handleShellEvent(String eventName, Map<String, Object> eventData, Map<String, Object> eventMeta) {

            cancelWebShellCheckEventTimer();
            // "loaded" ends the core-load timing, records performance and plugin data, and then
            // runs plugin overrides before completing.
            if ("loaded".equals(eventName)) {
                AppShell.sPerfMonModuleInstance.end(PerfEventName.webShellCoreLoad, null);

                Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + eventName);
                Logger.logDebug(TAG, eventName + " data: " + eventData);

                // The "eventData" entry goes to performance data, and the "event_data" entry goes
                // to plugin alias registration.
                if (eventData != null && !eventData.isEmpty()) {
                    if (eventData.containsKey("eventData")) {
                        AppShell.sPerfMonModuleInstance.addWebPerformanceData(eventData.get("eventData").toString(), null);
                    }
                    if (eventData.containsKey("event_data")) {
                        onPluginsRegistered(Objects.requireNonNull(eventData.get("event_data")).toString());
                    }
                }

                overridePlugins(new IPromiseCallback() {
                    @Override
                    public void callback(Object result, AppShellError error) {
                        if (error == null) {
                            if (!mIsWidgetLoaded) {
                                webShellLoaded();
                            } else {
                                // A widget shown before the reload is loaded again, keeping the
                                // current WebView context; the result is only logged.
                                loadWidget(mLoadedWidget, null, mInitialProps, new IWidgetCallback() {
                                    @Override
                                    public void onSuccess(IWidget widget) {
                                        Logger.logDebug(TAG, "Successfully reloaded widget: " + widget.getWidgetId());
                                    }

                                    @Override
                                    public void onFailure(AppShellError appShellError) {
                                        Logger.logWarn(TAG, "Failed to reload widget: " + appShellError);
                                    }
                                });
                            }
                        } else {
                            // Only the plugin error's message is carried into the
                            // PluginOverrideFailed error.
                            AppShellError pluginErrors = new AppShellError(
                                    "com.intuit.appshell",
                                    AppShellErrorCodes.AppShellErrorCode.PluginOverrideFailed.getValue(),
                                    error.mMessage);

                            handleWebShellError(pluginErrors);
                        }

                    }
                });
            } else if ("ShellUILoaded".equals(eventName)) {
                Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + eventName);
            } else if ("webShellCoreDownloaded".equals(eventName)) {
                Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + eventName);
            } else if ("sessionExpired".equals(eventName)) {
                // Starts the session refresh; the page is told through sessionDidRefresh only if
                // the refresh succeeds.
                handleSessionExpired();
                Logger.logError(TAG, "Received sessionExpired event from WebShell");
            } else if("onReady".equals(eventName)) {
                Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + eventName);
            } else {
                // Not a pre-defined event
                Context appContext = ConfigManager.getInstance().getAppContext();
                AppShellError error = new AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
                        appContext.getString(R.string.unknown_event, eventName, eventData));

                handleWebShellError(error);
            }
        }
    }

    @Override
    public void handleWidgetUIElementAction(WidgetElement element, IErrorCallback errorCallback) {
        AppShellError error = new AppShellError(
                "com.intuit.appshell.webshell",
                AppShellErrorCodes.WebShellErrorCode.UnSupportedOperation.getValue(),
                "No widget yet to send the UI element actions");
        errorCallback.errorOccurred(error);
    }

    /**
     * Parses the JSON into EventData. For each plugin whose chain
     * extendedProperties.loggingV2.oil.appId is complete, every widget id is registered as an
     * alias of that appId; for example, widgets {w1, w2} with appId "A" give w1→A and w2→A. Null
     * or empty input returns at once.
     */
    void onPluginsRegistered(final String pluginEventData) {
        try {
            if (null == pluginEventData || pluginEventData.isEmpty()) {
                return;
            }

            Gson gson = new Gson();
            EventData eventData = gson.fromJson(pluginEventData, EventData.class);

            if (null != eventData) {
                List<PluginConfig> pluginConfigList = eventData.getPluginsConfig();
                if (null != pluginConfigList) {
                    for (PluginConfig plugin : pluginConfigList) {
                        if (null == plugin.getExtendedProperties() ||
                                null == plugin.getExtendedProperties().getLoggingV2() ||
                                null == plugin.getExtendedProperties().getLoggingV2().getOil() ||
                                null == plugin.getExtendedProperties().getLoggingV2().getOil().getAppId()) {
                            continue;
                        }
                        String appId = plugin.getExtendedProperties().getLoggingV2().getOil().getAppId();

                        for (String widgetId : plugin.widgets.keySet()) {
                            mSandbox.getLoggingDelegate().registerWidgetDestinationAlias(widgetId, appId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a parse error or a null widgets map, is logged and stops
            // the remaining plugins.
            Logger.logError(TAG, "Exception in parsing json for registered plugins:  " + e.fillInStackTrace());
        }
    }

    /**
     * When the refresh succeeds, the page is told through IntuitWebShell.sessionDidRefresh on the
     * main looper, using a javascript: URL below KitKat. A failure is only logged.
     */
    private void handleSessionExpired() {
        mWebSession.handleSessionExpired(new ICompletionCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mWebView != null) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                InstrumentationCallbacks.loadUrlCalled(mWebView);
                                mWebView.loadUrl("javascript:(function() {IntuitWebShell.sessionDidRefresh();})()");
                            } else {
                                mWebView.evaluateJavascript("IntuitWebShell.sessionDidRefresh()", null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(AppShellError appShellError) {
                Logger.logError(TAG, appShellError.toString());
            }
        });
    }

    /**
     * May be a redirect target rather than the URL passed to load().
     */
    public String getShellUrl() {
        return mShellUrl;
    }

    public WebShellTimer getWebShellTimer() {
        return mWebShellTimer;
    }

    /**
     * Duration and tick interval are both the configured request timeout, so onFinish fires once
     * after that time. It is created inside loadWebShell's main-looper runnable, and it does
     * nothing if a timer already exists.
     */
    private void startWebShellCheckEventTimer() {
        if (mWebShellTimer == null) {
            Logger.logDebug(TAG, "start webshell timer");
            mWebShellTimer = new WebShellTimer(ConfigManager.getInstance().getRequestTimeOutInterval(),
                    ConfigManager.getInstance().getRequestTimeOutInterval());
            mWebShellTimer.start();
        }
    }

    /**
     * Clears the field so that a later load can start a new timer.
     */
    private void cancelWebShellCheckEventTimer() {
        if (mWebShellTimer != null) {
            Logger.logDebug(TAG, "cancel webshell timer");
            mWebShellTimer.cancel();
            mWebShellTimer = null;
        }
    }

    /**
     * onTick does nothing, because only expiry matters. onFinish sends a WebShellLoadFailed error
     * through handleWebShellError; the timeout message is left empty when no application context
     * is available.
     */
    private class WebShellTimer extends CountDownTimer {
        private WebShellTimer(long durationInMillis, long intervalInMillis) {
            super(durationInMillis, intervalInMillis);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            AppShellError error = new AppShellError(
                    "com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(), "");
            Context appContext = ConfigManager.getInstance().getAppContext();
            if (null != appContext) {
                error.mMessage = appContext.getString(R.string.web_shell_timeout);
            }

            handleWebShellError(error);
        }
    }
}
