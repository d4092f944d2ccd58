/*
 * Sends authenticated GET calls and hands out a shared Volley image loader. Each call first
 * fetches headers through getAuthorizationHeaderAsync, which adds app id and offering info
 * headers. getData then stores those tokens, checks connectivity, and queues a StringRequest on
 * VolleyRequestQueue under the caller's tag; the request uses a 60-second timeout and an optional
 * retry count. Results reach the caller only through ServiceBrokerCallbacks: successResponse,
 * errorResponse or noNetworkConnection. The broker is a lazily created process-wide singleton that
 * destroy resets.
 */
package ca.selviza.turbotaxuniversal.appshell.servicebroker;

import android.content.Context;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationCheckCallback;
import ca.selviza.turbotaxuniversal.appshell.imageresolver.LruBitmapCache;
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel;
import ca.selviza.turbotaxuniversal.appshell.sessionmanager.WebUtils;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.exception.TTUException;
import ca.selviza.turbotaxuniversal.di.KoinHelper;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.startup.task.BaseCheckAuthorizationCompletionHandler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.AuthorizationState;

import java.util.Map;

public class ServiceBroker {

    private static final String TAG = "ServiceBroker";
    /**
     * Milliseconds (60 seconds) returned as the timeout by the retry policy of every request built
     * in getData.
     */
    public static final int TIME_OUT_60000 = 60000;
    private static final Request.Priority defaultPriority = Request.Priority.NORMAL;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ServiceBroker mServiceBroker = null;

    private ImageLoader mImageLoader;

    private LruBitmapCache mLruBitmapCache;

    private ServiceBroker() {
        // private constructor
    }

    /**
     * The next getInstance call then creates a fresh broker whose image loader and bitmap cache
     * start out empty.
     */
    public static void destroy() {
        mServiceBroker = null;
    }

    public static ServiceBroker getInstance() {

        // The outer check avoids locking once an instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (mServiceBroker == null) {
            synchronized (ServiceBroker.class) {
                if (mServiceBroker == null) {
                    mServiceBroker = new ServiceBroker();
                }
            }
        }
        Logger.d(Logger.Type.CONSOLE, TAG, "Instance :: " + mServiceBroker);
         return mServiceBroker;
    }

    /**
     * A null priority means NORMAL, and a null retryCount keeps the policy's own count. With
     * jsonHeader false, Volley's default headers are sent instead of the auth headers. All work
     * happens inside the authorization callback, so results arrive asynchronously.
     */
    private void getData(final String URL, final Request.Priority priority, final ServiceBrokerCallbacks callback,
                         final String requestTag, final String requestID, final Context ctx, final boolean jsonHeader,
                         final Map<String, String> additionalHeaders, Integer retryCount) {
        getAuthorizationHeaderAsync(new AuthorizationCheckCallback() {
            @Override
            public void onValidAuthorization(Map<String, String> authHeaders) {
                // Reached with authHeaders null when the authorization state is unusable; the
                // request below is still sent, and getHeaders then falls back to Volley's
                // defaults.
                WebUtils.setAuthTokens(authHeaders, ctx);
                // When offline, no request is built and the caller gets noNetworkConnection rather
                // than an error.
                if (TTUGeneralUtil.isConnected(ctx)) {
                    Logger.i(Logger.Type.CONSOLE, "SERVER", URL);
                    long startTime = System.currentTimeMillis();
                    // Request a string response from the provided URL.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (callback != null) {
                                callback.successResponse(response, requestID, requestTag, null);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.e(Logger.Type.CONSOLE, TAG, "volleyError :: " + volleyError);

                            if (callback != null) {
                                callback.errorResponse(volleyError, requestID, requestTag);
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Accept is put into the authorization map first and the extra headers
                            // after it. An extra header with the same key therefore replaces
                            // Accept or an authorization header.
                            if (authHeaders != null && jsonHeader) {
                                authHeaders.put(ServiceBrokerConstants.HEADER_ACCEPT, ServiceBrokerConstants.CONTENT_TYPE_APP_JSON);
                                if (additionalHeaders != null) {
                                    authHeaders.putAll(additionalHeaders);
                                }
                                return authHeaders;
                            } else {
                                return super.getHeaders();
                            }

                        }

                        @Override
                        public Priority getPriority() {
                            if (priority != null) {
                                return priority;
                            } else {
                                return Priority.NORMAL;
                            }
                        }

                    };
                    // getCurrentRetryCount reports retryCount when one is given, e.g. 0 from
                    // callPreviousLoginService, and otherwise defers to DefaultRetryPolicy. The
                    // timeout stays 60 seconds either way.
                    stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy() {
                        @Override
                        public int getCurrentRetryCount() {
                            if (retryCount != null) {
                                return retryCount;
                            } else {
                                return super.getCurrentRetryCount();
                            }
                        }

                        @Override
                        public int getCurrentTimeout() {
                            return TIME_OUT_60000;
                        }
                    });
                    // Add the request to the RequestQueue with the given tag
                    VolleyRequestQueue.getInstance().addToRequestQueue(stringRequest, requestTag);
                } else {
                    if (callback != null) {
                        callback.noNetworkConnection();
                    }
                }
            }

            @Override
            public void onAuthorizationCheckError(Exception exception) {
                // On an authorization failure, errorResponse receives the string
                // "onAuthorizationCheckError" instead of a VolleyError, so implementations must
                // handle both result types.
                if (callback != null) {
                    callback.errorResponse("onAuthorizationCheckError", requestID, requestTag);
                }
            }
        });
    }

    public void getUserData(
            ServiceBrokerCallbacks inUiController, String requestId, String requestTag, Context context) {
        // Address is the configured IUS web server base plus /v1/users/me, sent with the JSON
        // Accept header at NORMAL priority with the default retry count.
        String url_user_data = Configuration.getIuswebserverurl() + ServiceBrokerConstants.TT_SERVICE_URL_USER;
        getData(url_user_data, null, inUiController, requestTag, requestId, context, true, null, null);
    }

    public void callPreviousLoginService(Context context, String previousLoginUrl, ServiceBrokerCallbacks inUiController, String requestTag) {
        // The URL is used exactly as given, the request ID is fixed to the previous-login ID, and
        // retryCount 0 is passed through.
        getData(previousLoginUrl, null, inUiController, requestTag, ServiceBrokerConstants.REQUEST_ID_PREVIOUS_LOGIN, context, true, null, 0);
    }


    /**
     * This method will return image loader
     *
     * @return image loader instance
     */
    public ImageLoader getImageLoader() {
        // Creates the bitmap cache and loader together on first use, on the separate image queue
        // so image traffic stays out of the API queue.
        if (mImageLoader == null) {
            mLruBitmapCache = new LruBitmapCache();

            mImageLoader = new ImageLoader(VolleyRequestQueue.getInstance().getImageRequestQueue(),
                    mLruBitmapCache);
        }
        return mImageLoader;
    }

    /**
     * Returns null until getImageLoader has run at least once.
     */
    public LruBitmapCache getmLruBitmapCache() {
        return mLruBitmapCache;
    }

    /**
     * Clears the caches of both the API and image queues, creating either queue first if it does
     * not exist yet.
     */
    public void cleanUp() {
        VolleyRequestQueue.getInstance().clearCache();
    }

    /**
     * The callback gets exactly one result. It gets an error when the client is null or the check
     * throws. It gets null headers when the state is neither signed in nor application locked, or
     * when no headers come back. Otherwise it gets the client's header map with app id and
     * offering info added.
     */
    public void getAuthorizationHeaderAsync(final AuthorizationCheckCallback authorizationCheckCallback) {
        AuthorizationClient authorizationClient = TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient();
        if (authorizationClient != null) {
            authorizationClient.checkAuthorizationAsync(new BaseCheckAuthorizationCompletionHandler() {
                @Override
                public void checkAuthorizationCompleted(AuthorizationState authorizationState,
                                                        Map<String, String> headers, Exception exception) {
                    // Lets the base handler process the result before the checks below.
                    super.checkAuthorizationCompleted(authorizationState, headers, exception);
                    if (exception != null) {
                        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.CHECK_AUTHORIZATION_COMPLETED_EXCEPTIONED, null,
                                "exception=" + exception.getMessage());
                        authorizationCheckCallback.onAuthorizationCheckError(exception);
                    } else {
                        // APPLICATION_LOCKED is accepted like SIGNED_IN; any other state, or
                        // missing headers, is recorded as an invalid-state event.
                        if ((AuthorizationState.SIGNED_IN != authorizationState && AuthorizationState.APPLICATION_LOCKED != authorizationState) ||
                                headers == null) {
                            TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.CHECK_AUTHORIZATION_INVALID_STATE, null,
                                    "authorizationState=" + authorizationState);
                            authorizationCheckCallback.onValidAuthorization(null);
                        } else {
                            // Adds entries directly to the map the client returned, starting with
                            // the offering id under intuit_appid.
                            headers.put(ServiceBrokerConstants.INTUIT_APP_ID, Configuration.getOfferingId());
                            String offeringInfo = "{\"priorityCode\":\"" + Configuration.getCSRC() + "\"}";

                            AppDataModel dataModel = KoinHelper.INSTANCE.getAppDataModel();

                            // A SKU id of -1 leaves sku out. For example, SKU id 42 gives
                            // {"sku":"42","priorityCode":"<CSRC value>"}, while -1 sends only
                            // priorityCode.
                            if (dataModel.getSkuInfo().getSkuId() != -1) {
                                offeringInfo = "{\"sku\":\"" + dataModel.getSkuInfo().getSkuId() + "\",\"priorityCode\":\"" + Configuration.getCSRC() + "\"}";
                            }

                            headers.put(ServiceBrokerConstants.OFFERING_INFO, offeringInfo);
                            authorizationCheckCallback.onValidAuthorization(headers);
                        }
                    }
                }
            });
        } else {
            // A missing client counts as a failure: an event is recorded and the callback gets a
            // TTUException.
            TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.AUTHORIZATION_CLIENT_IS_NULL, null);
            authorizationCheckCallback.onAuthorizationCheckError(new TTUException(TAG, "authorization client is null"));
        }
    }
}
