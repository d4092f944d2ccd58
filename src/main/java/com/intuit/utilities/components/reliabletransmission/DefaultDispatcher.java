/*
 * Sends NetworkRequests through Volley and reports the outcome to a DispatcherCallback. dispatch
 * fires dispatchInitiated and then transmitNetworkRequest. That method checks connectivity,
 * appends the query params to the request URL, wraps the request in a VolleyStringRequest with a
 * retry policy, and adds it to a lazily created RequestQueue. The Volley listeners then call
 * dispatchSuccess or dispatchFailed. The callback must be set before responses arrive, because the
 * listeners read the field only at response time.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.intuit.intuitappshelllib.util.TLSV12SocketFactory;

import java.util.Map;
import java.util.Set;

/**
 * Dispatcher class to send network requests created by item queue.
 * This class handles how the request is made using volley http library.
 *
 */
public class DefaultDispatcher implements Dispatcher, NetworkSender {

    private RequestQueue volleyRequestQueue;

    private Application application;

    /**
     * When set, it is used directly as the Volley retry policy; when null, a no-retry policy built
     * from the configured timeout is used instead.
     */
    private RetryStrategy retryStrategy;

    private DispatcherCallback dispatcherCallback;

    private RTConfiguration configuration;

    public DefaultDispatcher(Application application, RTConfiguration configuration){
        this(application, configuration, null);
    }

    public DefaultDispatcher(Application application, RTConfiguration configuration, RetryStrategy retryStrategy) {
        try {
            this.retryStrategy = retryStrategy;
            this.configuration = configuration;
            this.application = application;
        }catch (Exception e){
            Log.d(Constants.TAG,Log.getStackTraceString(e));
        }
    }

    @Override
    public void dispatch(NetworkRequest networkRequest) {

        // First check for null
        if (networkRequest == null) {
            // Cannot go past this point as there is no data to persist
            return;
        }

        if(dispatcherCallback != null){
            dispatcherCallback.dispatchInitiated(this, networkRequest);
        }

        // If the network is down, transmission returns quietly, so the callback gets
        // dispatchInitiated with no later success or failure for that request.
        transmitNetworkRequest(networkRequest);
    }

    @Override
    public void transmitNetworkRequest(NetworkRequest networkRequest) {
        try {
            // First, check network connection
            if (isNetworkAvailable() == false) {
                // Bail out if the network is not enabled
                Log.d(Constants.TAG, "No network connection available.");
                // Nothing is queued and no callback fires on this path.
                return;
            }

            Response.Listener<String> responseListener = getVolleyResponseListener(networkRequest);
            Response.ErrorListener errorListener = getVolleyErrorListener(networkRequest);


            // The request's own URL is overwritten with the query params appended.
            networkRequest.setUrl(appendQueryParamsToUrl(networkRequest));

            VolleyStringRequest volleyStringRequest = new VolleyStringRequest(networkRequest, responseListener, errorListener);

            if (retryStrategy != null) {
                volleyStringRequest.setRetryPolicy(retryStrategy);
            } else {
                // Timeout seconds become milliseconds with 0 retries and a 0 backoff multiplier;
                // for example 60 s gives a single 60000 ms attempt.
                volleyStringRequest.setRetryPolicy(new DefaultRetryPolicy(configuration.getRequestTimeoutSeconds() * 1000, 0, 0f));
            }

            addToVolleyRequestQueue(volleyStringRequest, networkRequest.getId());
        }catch (Exception e){
            Log.d(Constants.TAG,Log.getStackTraceString(e));
        }
    }


    protected Response.Listener<String> getVolleyResponseListener(final NetworkRequest networkRequest) {
        final DefaultDispatcher dispatcher = this;
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Constants.TAG, "Response Received From Endpoint");

                //Successful response from endpoint. So signalling network send success.
                if(dispatcherCallback!= null){
                    // The callback receives the raw response string together with the request it
                    // belongs to.
                    dispatcherCallback.dispatchSuccess(dispatcher, networkRequest, response);
                }
            }
        };
    }

    protected Response.ErrorListener getVolleyErrorListener(final NetworkRequest networkRequest){
        final DefaultDispatcher dispatcher = this;
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(Constants.TAG, error.toString());

                //Error from endpoint. So signalling network send failure.
                if(dispatcherCallback!= null){
                    dispatcherCallback.dispatchFailed(dispatcher, networkRequest, error);
                }
            }
        };
    }

    protected String appendQueryParamsToUrl(NetworkRequest networkRequest) {
        // Each query param is added through Uri.Builder, which encodes it; for example a URL
        // ending in "/p" with {a=1} becomes one ending in "/p?a=1".
        Uri.Builder uriBuilder = Uri.parse(networkRequest.getUrl()).buildUpon();
        Map<String, String> queryParams = networkRequest.getQueryParams();
        Set<String> keys = queryParams.keySet();
        for (String key : keys) {
            uriBuilder.appendQueryParameter(key, queryParams.get(key));
        }
        return uriBuilder.build().toString();

    }

    protected RequestQueue getRequestQueue() throws Exception{
        // The queue is built once, on the first call with an application context, and then reused;
        // if that context is null, null is returned and the request is not added.
        if (volleyRequestQueue == null && application.getApplicationContext() != null) {
            // API levels 16 through 19 get a HurlStack with TLSV12SocketFactory; every other level
            // uses Volley's default stack.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                HurlStack stack = new HurlStack(null, new TLSV12SocketFactory());
                volleyRequestQueue = Volley.newRequestQueue(application.getApplicationContext(), stack);
            }
            else
                volleyRequestQueue = Volley.newRequestQueue(application.getApplicationContext());
        }
        return volleyRequestQueue;
    }

    /**
     * Requests are tagged by request id, or by Constants.TAG when the id is null.
     */
    protected <T> void addToVolleyRequestQueue(Request<T> volleyStringRequest, String tag) throws Exception{

        // set the default tag if tag is empty
        if(tag == null){
            volleyStringRequest.setTag(Constants.TAG);
        }else {
            volleyStringRequest.setTag(tag);
        }

        // Caching is turned off so every dispatch goes to the network.
        volleyStringRequest.setShouldCache(false);

        if(getRequestQueue()!= null)
            getRequestQueue().add(volleyStringRequest);
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Counts as available only when there is an active network and it reports itself
        // connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void setDispatcherCallback(DispatcherCallback dispatcherCallback) {
        this.dispatcherCallback = dispatcherCallback;
    }

    public DispatcherCallback getDispatcherCallback(){
        return dispatcherCallback;
    }

}
