/*
 * Runs one HTTP GET on an AsyncTask background thread and passes the outcome to a completion
 * callback on the main thread. doInBackground opens the fixed URL and applies the headers given to
 * execute. It reads the body, falling back to the error stream for error statuses, then collects
 * headers and status into a Result. Any exception is wrapped in a Result instead. onPostExecute
 * sends a Result carrying an exception to onFailure and any other to onSuccess.
 */
package com.intuit.intuitappshelllib.util;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * AsyncTask that does the work of executing a HTTP request and returning result
 */

public class NetworkEngineTask extends AsyncTask<Map<String, String>, Void, NetworkEngineTask.Result> {

    private static final String TAG = "NetworkEngineTask";

    /**
     * Holds either the response fields, with no exception, or only the exception, leaving the code
     * at -1 and the payload and headers null.
     */
    public class Result {
        public String mResponsePayload = null;
        public Map<String, List<String>> mResponseHeaders = null;
        public int mResponseCode = -1;
        public Exception mException = null;

        public Result(String responsePayload, Map<String, List<String>> responseHeaders, int responseCode) {
            mResponsePayload = responsePayload;
            mResponseHeaders = responseHeaders;
            mResponseCode = responseCode;
        }

        public Result(Exception exception) {
            mException = exception;
        }

    }

    private final ICompletionCallback mCallback;
    private final URL mUrl;


    /**
     * The URL is fixed per task, and an AsyncTask can run only once, so each request needs a new
     * task.
     */
    public NetworkEngineTask(ICompletionCallback<Result> callback, URL url) {
        super();
        mCallback = callback;
        mUrl = url;
    }


    /**
     * Background task is started from here when execute is called.
     * A HTTP GET Request is sent and the output is collected and returned.
     *
     * @param params headers
     * @return The result of the HTTP Request
     * @see Result
     */
    @Override
    protected Result doInBackground(Map<String, String>... params) {

        HttpURLConnection httpsURLConnection = null;

        try {
            Logger.logDebug(TAG,"doInBackground : mUrl" + mUrl);
            httpsURLConnection = (HttpURLConnection) mUrl.openConnection();
            // Only HTTPS connections on versions before Lollipop get the TLS 1.2 socket factory;
            // plain HTTP connections are left unchanged.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && httpsURLConnection instanceof HttpsURLConnection) {
                setupTLSv12Support((HttpsURLConnection) httpsURLConnection);
            }

            // Add request method
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setDoInput(true);
            // Timeouts are in milliseconds: 20 seconds to read and 25 seconds to connect.
            httpsURLConnection.setReadTimeout(20000);
            httpsURLConnection.setConnectTimeout(25000);

            // Add request headers from params
            Map<String, String> headers = params[0];
            if (headers != null) {
                for (String key : headers.keySet())
                    httpsURLConnection.setRequestProperty(key, headers.get(key));
            }

            // Receive response headers and output
            String responseOutput = getResponsePayloadAsString(httpsURLConnection);
            Map<String, List<String>> headerFields;
            int responseCode;
            // The instrumentation callbacks wrap each access to the connection so the request is
            // reported. A failure while reading the status is reported as a network error and then
            // rethrown to the outer catch.
            InstrumentationCallbacks.requestAboutToBeSent(httpsURLConnection);
            headerFields = httpsURLConnection.getHeaderFields();
            InstrumentationCallbacks.requestHarvestable(httpsURLConnection);
            InstrumentationCallbacks.requestAboutToBeSent(httpsURLConnection);

            try {
                responseCode = httpsURLConnection.getResponseCode();
                InstrumentationCallbacks.requestHarvestable(httpsURLConnection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(httpsURLConnection, e);
                throw e;
            }
            return new Result(responseOutput, headerFields, responseCode);

        } catch (Exception e) {
            Logger.logError(TAG,"Exception in HTTP URL connection: " + e.getMessage());
            // Every exception, including timeouts, becomes a Result carrying it, so onPostExecute
            // always gets a non-null Result.
            return new Result(e);
        } finally {
            // Runs after the return value is built on both paths, so the connection is released
            // whether the request succeeded or failed.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    private void setupTLSv12Support(HttpsURLConnection httpsURLConnection) {
        try {
            httpsURLConnection.setSSLSocketFactory(new TLSV12SocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // Failure is only logged, and the request goes on with the default socket factory.
            Log.w(TAG,"Failed to set up TLS v1.2 SocketFactory", e);
        }
    }

    /**
     * Lines are rejoined with "\n" after each one, so a body "a\r\nb" becomes "a\nb\n".
     */
    private String getResponsePayloadAsString(HttpURLConnection httpsURLConnection) throws IOException {

        InputStream inputStream = null;
        try {
            try {
                inputStream = InstrumentationCallbacks.getInputStream(httpsURLConnection);
            } catch (IOException e) {
                // A 4xx or 5xx status makes the input stream throw; its body is on the error stream.
                if (httpsURLConnection.getResponseCode() < 400) {
                    throw e;
                }
                // getErrorStream can return null when the error response has no body, which leads
                // to the empty string below.
                inputStream = httpsURLConnection.getErrorStream();
            }
            if (inputStream != null) {
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                inputStream.close();
                return sb.toString();
            }
            else {
                return "";
            }

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }


    /**
     * Calls the callback interface passed to the constructor with the result of the
     * HTTP Request.
     *
     * @param result Object with HTTP Request results
     * @see Result
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // HTTP error statuses don't set the exception because their body is read from the error
        // stream. A 404, for example, reaches onSuccess with mResponseCode 404; only thrown
        // exceptions go to onFailure.
        if (result.mException != null) {
            Logger.logDebug(TAG,"Exception thrown");
            // The error carries the app shell domain, the NetworkRequestError code, and a message
            // with the URL and the exception's message.
            AppShellError appShellError = new AppShellError("com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.NetworkRequestError.getValue(),
                    "Exception thrown: " + mUrl + ": " + result.mException.getMessage());
            mCallback.onFailure(appShellError);
        } else {
            mCallback.onSuccess(result);
        }

    }

}
