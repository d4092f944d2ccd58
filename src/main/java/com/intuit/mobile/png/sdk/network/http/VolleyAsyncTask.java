package com.intuit.mobile.png.sdk.network.http;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.intuit.mobile.png.sdk.callback.PushCallback;
import com.intuit.mobile.png.sdk.cbo.PushErrorType;
import com.intuit.mobile.png.sdk.cbo.internal.PNGResponse;
import com.intuit.mobile.png.sdk.cbo.internal.PushCaller;
import com.intuit.mobile.png.sdk.cbo.internal.PushClientError;
import com.intuit.mobile.png.sdk.cbo.internal.Result;
import com.intuit.mobile.png.sdk.util.LogUtil;
import com.intuit.mobile.png.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Helper class that makes an http post to the push gateway
 */
public class VolleyAsyncTask extends AsyncTask<String, Void, PNGResponse> {

    private static final String TAG = "PNG_" + VolleyAsyncTask.class.getSimpleName();

    private final Context ctx;
    private final PushCallback pushCallback;
    private final PushCaller pushCaller;
    private final String url;
    private final Map<String, String> headers;
    private final JSONObject jsonObject;

    private RequestQueue requestQueue;
    private RequestFuture<JSONObject> requestFuture;

    /**
     * The three retry settings use 0 to mean unset, and their getters replace 0 with a default.
     * Setting any of them to 0 therefore gives the default, not zero.
     */
    private int backOffFactor;
    private int maxAttempts;
    private int timeToSleep;

    /**
     * Failure code reported by onPostExecute when no response is returned.
     */
    private int overAllStatusCode = 0;

    /**
     * VolleyAsyncTask Constructor that is used to make the Http Post call to the push notification gateway
     *
     * @param context - Android context that is to be used
     * @param headers - header params that are to be passed in for authentication
     * @param pushCallback - pushcallback that is to be used
     * @param pushCaller - One of register, token refresh calls
     * @param url - URL that needs to be used to make the http post
     * @param jsonObject - payload to be posted
     */
    public VolleyAsyncTask(Context context, Map<String, String> headers, PushCallback pushCallback, PushCaller pushCaller, String url, JSONObject jsonObject) {
        this.ctx = context;
        this.pushCallback = pushCallback;
        this.headers = headers;
        this.pushCaller = pushCaller;
        this.url = url;
        this.jsonObject = jsonObject;
    }

    /**
     * Sets a request queue
     * @param requestQueue - Request queue to be used
     */
    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Gets a request queue
     * @return - request queue to be used to post payload
     */
    RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyHelper.getInstance(ctx).getRequestQueue();
        }
        return requestQueue;
    }

    /**
     * Sets a request future
     * @param requestFuture - Request future to be used
     */
    public void setRequestFuture(RequestFuture<JSONObject> requestFuture) {
        this.requestFuture = requestFuture;
    }

    /**
     * Gets a request future
     * @return - request future to be used
     */
    public RequestFuture<JSONObject> getRequestFuture() {
        if (requestFuture == null) {
            requestFuture = RequestFuture.newFuture();
        }
        return requestFuture;
    }

    /**
     * Back off factor to be used to perform various retries
     * @return the computed back off factor
     */
    public int getBackOffFactor() {
        // With defaults of 2, 4 and 500, retries wait 1000, 2000, 4000 and 8000 ms.
        if (backOffFactor == 0) {
            backOffFactor = 2;
        }
        return backOffFactor;
    }

    /**
     * Sets the back off factor to be used to perform various retries
     * @param backOffFactor
     */
    public void setBackOffFactor(int backOffFactor) {
        this.backOffFactor = backOffFactor;
    }

    /**
     * Gets the max attempts to be used to perform retries
     * @return maximum number of attempts
     */
    public int getMaxAttempts() {
        if (maxAttempts == 0) {
            maxAttempts = 4;
        }
        return maxAttempts;
    }

    /**
     * Sets max attempts to be used to perform retries
     * @param maxAttempts - maximum number of attempts for retries
     */
    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * Gets the initial time to sleep to be used in perform retries
     * @return - time to sleep
     */
    public int getTimeToSleep() {
        if (timeToSleep == 0) {
            timeToSleep = 500;
        }
        return timeToSleep;
    }

    /**
     * Set the initial time to sleep to be used in perform retries
     * @param timeToSleep - set the time to sleep for the first attempt
     */
    public void setTimeToSleep(int timeToSleep) {
        this.timeToSleep = timeToSleep;
    }

    /**
     * Makes the http post call to the push notification gateway endpoint
     * @param params - input parameters
     * @return - returns the payload after invoking the post with retry logic
     */
    @Override
    protected PNGResponse doInBackground(String... params) {

        int timeToWait = getTimeToSleep();
        int attemptNum = 0;
        boolean needToRetry = false;
        boolean keepTrying;

        RequestQueue queue = getRequestQueue();

        PNGResponse pngResponse = null;

        // attemptNum counts from 1. Retries with back-off continue while attemptNum is at most
        // maxAttempts, so the default of 4 allows up to 5 attempts.
        do {

            attemptNum++;
            needToRetry = false;
            keepTrying = false;

            final RequestFuture<JSONObject> future = attemptNum == 1 ? getRequestFuture() : RequestFuture.<JSONObject>newFuture();

            // A new request and future for every attempt: a completed future would only give back its
            // first result.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, jsonObject, future, future) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every attempt sends the same headers map given to the constructor.
                    return headers;
                }
            };

            queue.add(jsonRequest);

            try {

                // Each attempt waits at most 5 seconds for the response. A timeout throws and is
                // handled as a retryable failure.
                JSONObject jsonObject = future.get(5, TimeUnit.SECONDS);

                if (jsonObject != null) {

                    Gson gson = Util.GSON;
                    pngResponse = gson.fromJson(jsonObject.toString(), PNGResponse.class);

                    // A body that parses to no Result is turned into an exception so the catch
                    // block handles it as a retryable failure.
                    if(pngResponse == null || pngResponse.getResult() == null){
                        //Raise exception when gson doesn't deserialize correctly
                        needToRetry = true;
                        // Code NETWORK + 2 marks a failure that went through the back-off retries.
                        overAllStatusCode = PushErrorType.NETWORK.code() + 2;
                        throw new JsonSyntaxException("Unknown JSON received");
                    }


                    return pngResponse;
                }


            } catch (Exception ex) {

                LogUtil.e(TAG, "Exception caught!", ex);

                // Volley errors reach here wrapped inside the future's exception, so the cause is
                // inspected.
                if(ex.getCause() != null && ex.getCause() instanceof VolleyError){

                    VolleyError error = (VolleyError)ex.getCause();

                    if(error != null && error.networkResponse != null){

                        int statusCode = error.networkResponse.statusCode;

                        // Statuses 400 to 403 return at once with a failed Result and are not
                        // retried. Other HTTP statuses fall through with needToRetry false.
                        if (statusCode >= 400 && statusCode <= 403) {
                            //Fail for 400 to 403 with no retry

                            pngResponse = new PNGResponse();
                            Result result = new Result();
                            result.setSuccess(false);
                            result.setError(Util.getPNGError(PushErrorType.BACKEND.desc(), "Backend failure for: " + pushCaller.value()));
                            pngResponse.setResult(result);

                            LogUtil.d(TAG, "An HTTP status code of " + statusCode + " received. Not retrying for the endpoint: " + url + " for the call " + pushCaller.value());
                            return pngResponse;
                        }
                    } else {
                        // A Volley error with no HTTP response, such as no connection, is retried
                        // with back-off.
                        LogUtil.d(TAG, "An instance of Volley exception " + ex.getCause().getClass().getSimpleName() + " caught. Retrying for the endpoint: " + url + " for the call " + pushCaller.value());
                        needToRetry = true;
                        overAllStatusCode = PushErrorType.NETWORK.code() + 2;
                    }
                } else {
                    // Exceptions that are not Volley errors, including timeouts and the JSON
                    // exception thrown above, are retried with back-off.
                    LogUtil.d(TAG, "An instance of exception " + ex.getClass().getSimpleName() + " caught. Retrying for the endpoint: " + url + " for the call " + pushCaller.value());
                    needToRetry = true;
                    overAllStatusCode = PushErrorType.NETWORK.code() + 2;
                }
            }

            if (needToRetry) {
                // The check is strictly greater than, so the attempt numbered maxAttempts still
                // gets a back-off retry.
                if (attemptNum > getMaxAttempts()) {
                    LogUtil.d(TAG, "Exiting retries for: " + pushCaller + " as max attempts of " + (attemptNum - 1) + " reached to post payload to endpoint: " + url);
                } else {
                    // The wait doubles before the first sleep, so the first wait is 1000 ms, not
                    // the initial 500.
                    timeToWait = timeToWait * getBackOffFactor();
                    LogUtil.d(TAG, "Sleeping for: " + timeToWait + " seconds...");
                    try {
                        Thread.sleep(timeToWait);
                    } catch (Exception e) {
                        //swallow exception
                    }
                    keepTrying = true;
                }
            } else {
                // This path covers a null body or a status outside 400 to 403. It retries with no
                // wait until maxAttempts attempts have been made, then reports code NETWORK + 3.
                if (attemptNum >= getMaxAttempts()) {
                    LogUtil.d(TAG, "Exiting retries for: " + pushCaller + " as max attempts of " + (attemptNum - 1) + " reached to post payload to endpoint: " + url);
                    overAllStatusCode = PushErrorType.NETWORK.code() + 3;
                } else {
                    // Try again right away without backing off
                    keepTrying = true;
                }
            }
        } while (keepTrying);

        // Reached only when all attempts are used up. onPostExecute then reports
        // overAllStatusCode.
        return null;
    }

    /**
     * Method that is called after completion of an Asynchronous operation
     * @param pngResponse - response from the push notification gateway
     */
    @Override
    protected void onPostExecute(PNGResponse pngResponse) {
        // Runs on the main thread. Exactly one callback is invoked, except for a failed Result
        // that has no error.
        if(pngResponse != null && pngResponse.getResult() != null){
            if(pngResponse.getResult().isSuccess()){

                // Custom properties are cleared only after a successful registration. A refresh
                // leaves them in place.
                if(pushCaller == PushCaller.REGISTER){
                    //Clear the custom props from memory
                    Util.clearCustomProps();
                }

                Map<String, String> pushClientResponse = new HashMap<String, String>();
                pushClientResponse.put("pushClientStatus",pushCaller.value() + " was successful");
                Util.onSuccess(pushCallback, pushClientResponse);
            } else {
                if(pngResponse.getResult().getError() != null) {
                    PushClientError pushClientError = Util.getPNGError(PushErrorType.BACKEND.desc(), pngResponse.getResult().getError().toString() + pushCaller.value());
                    Util.onFailure(pushCallback, pushClientError, PushErrorType.BACKEND.code() + 1);
                }
            }
        } else {
            // A null response means the retries were used up. The code tells back-off exhaustion
            // (NETWORK + 2) apart from immediate-retry exhaustion (NETWORK + 3).
            PushClientError pushClientError = Util.getPNGError(PushErrorType.NETWORK.desc(), "No Response Received for " + pushCaller.value());
            Util.onFailure(pushCallback, pushClientError, overAllStatusCode);
        }

    }
}
