/*
 * Hydrates a QBO session over a plain URL connection instead of a WebView. hydrate fetches the
 * realm ID from the sandbox's context delegate. performHydrate then builds the environment's QBO
 * hydration URL for that realm, adds the edge-type header and calls the URL through
 * Utils.doHydrationUsingURLConnection. A non-error response saves its cookies and finishes with
 * the response's base URL. An error response code triggers exactly one retry, and an error code on
 * that retry becomes an Unauthorized or Server failure. The service reports that it wants polling,
 * with a 55 minute interval.
 */
package com.intuit.intuitappshelllib.hydration;

import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationService;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationServiceCallbacks;
import com.intuit.intuitappshelllib.util.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class QBOHydrationService implements IHydrationService {
    private static final String TAG = "QBOHydrationService";
    /**
     * 55 * 60 * 1000 = 3,300,000 milliseconds, which getHydrationPollTime returns as the poll
     * interval.
     */
    final private long QBO_REHYDRATION_TIME = 55 * 60 * 1000; //Timer to refresh hydration in every 55 minutes
    /**
     * Filled only after the realm lookup succeeds, then published with every connection timer.
     */
    private Map<String, String> infoMap = new HashMap<>();
        @Override
    public void hydrate(final Map<String, String> authHeaders, final HydrationConfig hydrationConfig,
                        final IHydrationServiceCallbacks hydrationServiceCallbacks, ISandbox sandbox, final IWebConfig webConfig) {

        // This timer ends only in onSuccess. The end call rebuilds the same event name from the
        // same callbacks object, so start and end match.
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("GetRealmInfoAsync", hydrationServiceCallbacks));
        sandbox.getContextDelegate().getRealmInfoAsync(new ICompletionCallback<IContextDelegate.RealmInfo>() {
            @Override
            public void onSuccess(IContextDelegate.RealmInfo realmInfo) {
                infoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(webConfig, hydrationConfig);
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("GetRealmInfoAsync", hydrationServiceCallbacks), infoMap);
                // The realm ID is not checked here. performHydrate rejects a null or empty one
                // with EmptyRealmOrHydrationUrl.
                String realm = realmInfo.realmId;
                performHydrate(realm, authHeaders,hydrationConfig,hydrationServiceCallbacks);
            }

            @Override
            public void onFailure(AppShellError appShellError) {
                Logger.logError(TAG, "Unable to retrieve realmId from IContextDelegate during hydration: " + hydrationConfig.toString());
                hydrationServiceCallbacks.onHydrationServiceFailed(appShellError);
            }
        });
    }

    /**
     * Validates the realm and the built URL, then runs the connection with a single retry. Each
     * branch here ends in one finished or failed call on the callbacks.
     */
    protected void performHydrate(final String realm, final Map<String, String> authHeaders, final HydrationConfig hydrationConfig,
                                  final IHydrationServiceCallbacks hydrationServiceCallbacks) {
        if (TextUtils.isEmpty(realm)) {
            Logger.logError(TAG, "realm is empty" + hydrationConfig.toString());
            hydrationServiceCallbacks.onHydrationServiceFailed(new AppShellError("com.intuit.appshell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.EmptyRealmOrHydrationUrl.getValue(),
                    ConfigManager.getInstance().getAppContext().getString(R.string.missing_realm)));
            return;
        }
        // The URL is built from the app environment and the realm. An empty result is rejected
        // below, after the header has already been added.
        final String url = ConfigManager.getInstance().getQBOHydrationUrl(ConfigManager.getInstance().getAppEnvironment(), realm);
        // Put into the caller's authHeaders map, so the edge-type header is sent on both the first
        // attempt and the retry, and the caller's map keeps it afterwards.
        authHeaders.put(ConfigManager.getInstance().getQBOHeaderEdgeTypeKey(), ConfigManager.getInstance().getQBOHeaderEdgeType());
        if (TextUtils.isEmpty(url)) {
            Logger.logError(TAG, "hydration url is empty" + hydrationConfig.toString());
            hydrationServiceCallbacks.onHydrationServiceFailed(new AppShellError("com.intuit.appshell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.EmptyRealmOrHydrationUrl.getValue(),
                    ConfigManager.getInstance().getAppContext().getString(R.string.missing_hydration_url)));
            return;
        }

        Logger.logDebug(TAG, "handleQBOHydration: start");

        MetricUtils.INSTANCE.startPerformanceTimer(createHydrationURLConnectionEvent(hydrationServiceCallbacks));
        Utils.doHydrationUsingURLConnection(url, authHeaders, new ICompletionCallback<HydrationResponse>() {
            @Override
            public void onSuccess(HydrationResponse response) {
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(createHydrationURLConnectionEvent(hydrationServiceCallbacks), infoMap);
                // Utils.isErrorCode decides success. A null baseUrl is still passed to
                // onHydrationServiceFinished; only the log line is skipped.
                if (!Utils.isErrorCode(response.responseCode)) {
                    if (null != response.baseUrl) {
                        Logger.logDebug(TAG, "baseURl set to: " + response.baseUrl);
                    }
                    Utils.saveCookies(response);
                    hydrationServiceCallbacks.onHydrationServiceFinished(response.baseUrl);
                    Logger.logDebug(TAG, "QBOhydration: success");
                } else {
                    // Retries once with the same URL and headers. There is no further retry, so an
                    // error code on the second attempt becomes a failure.
                    Logger.logDebug(TAG, "handleQBOHydration: error retry once more");
                    MetricUtils.INSTANCE.startPerformanceTimer(createHydrationURLConnectionEvent(hydrationServiceCallbacks));
                    Utils.doHydrationUsingURLConnection(url, authHeaders, new ICompletionCallback<HydrationResponse>() {
                        @Override
                        public void onSuccess(HydrationResponse response) {
                            MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(createHydrationURLConnectionEvent(hydrationServiceCallbacks), infoMap);
                            AppShellError appShellError = null;
                            boolean errorOnHydrate = Utils.isErrorCode(response.responseCode);
                            Logger.logDebug(TAG, "handleQBOHydration: error - " + errorOnHydrate);
                            if (!errorOnHydrate) {
                                if (null != response.baseUrl) {
                                    Logger.logDebug(TAG, "baseURl set to: " + response.baseUrl);
                                }
                                Utils.saveCookies(response);
                                hydrationServiceCallbacks.onHydrationServiceFinished(response.baseUrl);
                            } else {
                                // Only the retry's response code is examined. A 401 maps to
                                // Unauthorized and any other error code maps to Server with the
                                // code in the message, e.g. a 503 gives "Error (503) while
                                // hydrating using url: " plus the URL.
                                if (response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    appShellError = new AppShellError("com.intuit.appshell.hydration",
                                            AppShellErrorCodes.HydrationErrorCode.Unauthorized.getValue(),
                                            "Unauthorized to hydrate using url: " + url);
                                } else {
                                    appShellError = new AppShellError("com.intuit.appshell.hydration",
                                            AppShellErrorCodes.HydrationErrorCode.Server.getValue(),
                                            "Error (" + response.responseCode + ") while hydrating using url: " + url);
                                }
                                hydrationServiceCallbacks.onHydrationServiceFailed(appShellError);
                            }
                        }

                        @Override
                        public void onFailure(AppShellError appShellError) {
                            Logger.logDebug(TAG, "handleQBOHydration: error=" + appShellError.toString());
                            hydrationServiceCallbacks.onHydrationServiceFailed(appShellError);
                        }
                    });
                }
            }

            // A connection-level failure on the first attempt is reported at once without a retry;
            // only an error response code leads to the second attempt.
            @Override
            public void onFailure(AppShellError appShellError) {
                Logger.logDebug(TAG, "handleQBOHydration: error=" + appShellError.toString());
                hydrationServiceCallbacks.onHydrationServiceFailed(appShellError);
            }
        });
    }

    /**
     * Start and end calls each build this name anew. The names match because both calls use the
     * same callbacks object.
     */
    private String createHydrationURLConnectionEvent(IHydrationServiceCallbacks callback) {
        return BaseMetricUtils.INSTANCE.createEvent("doHydrationUsingURLConnection", callback);
    }

    @Override
    public boolean shouldPollHydration() {
        // Requests periodic re-hydration at the interval returned by getHydrationPollTime.
        return true;
    }

    @Override
    public long getHydrationPollTime() {
        return QBO_REHYDRATION_TIME;
    }

}
