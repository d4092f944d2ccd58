/*
 * Connects JavaScript in a WebView page to the native FIDO SDKs and sends each result back to the
 * page as a JavaScript call. init must run first: it creates requestParams, registers this object
 * as the page object NNLAppSdk, and turns on JavaScript, DOM storage and cookies. Each bridge call
 * starts an AsyncTask that parses the page's JSON, sets origin and activity on it, and calls
 * IAppSDK or AppSDK2 off the main thread. onPostExecute then builds a string such as
 * callback(status,message) and evaluates it in webView. onPageFinished records the page URL as the
 * origin that later tasks read, and injects the helper script.
 */
package com.dorrotro.android.client.appsdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.gson.Gson;
import com.dorrotro.android.client.appsdk.common.WebRequestParams;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class WebAppSDK {

    public static final String LOG_TAG = WebAppSDK.class.getSimpleName();
    public final IAppSDK iAppSdk;
    public final AppSDK2 appSdk2;
    /**
     * Created in init. onPageFinished stores the finished page URL here, and every task reads it
     * as the request origin, so a request sees the URL of the last page that finished loading.
     */
    public WebRequestParams requestParams = null;
    public Activity activity = null;
    public WebView webView;
    /**
     * Loaded on the first page finish and cached. If reading fails it stays null, so the next page
     * finish tries again.
     */
    public String injectedScript;

    public WebAppSDK(IAppSDK iAppSdk, AppSDK2 sdk2) {
        this.iAppSdk = iAppSdk;
        this.appSdk2 = sdk2;
    }

    /**
     * Bridge methods throw IllegalArgumentException while activity is still null, so this must be
     * called before the page uses NNLAppSdk. A null webView is not checked and fails at
     * getSettings.
     */
    public void init(Activity activity, WebView webView) {

        if (activity == null)
            throw new IllegalArgumentException();

        this.requestParams = new WebRequestParams();

        this.webView = webView;
        this.activity = activity;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "NNLAppSdk");
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // setAcceptThirdPartyCookies only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cm.setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.setAcceptFileSchemeCookies(true);
    }

    /**
     * Removes every WebView cookie. From API 22 it uses the asynchronous removeAllCookies with no
     * completion callback, and before that the deprecated synchronous removeAllCookie.
     */
    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public void deleteSession() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
        }
        else
        {
            CookieManager.getInstance().removeAllCookie();
        }

    }

    /**
     * Methods marked with JavascriptInterface run on a WebView background thread, not the main
     * thread. The AsyncTask brings the reply back to the main thread in onPostExecute, where
     * evaluateJavascript is called.
     */
    @JavascriptInterface
    public void initOperation(String action, String json, String callback) {

        if (activity == null)
            throw new IllegalArgumentException("Init not called");

        // The arguments are passed by position, and initOperationAsync reads them in the same
        // order: action, json, callback.
        new initOperationAsync().execute(action, json, callback);


    }

    /**
     * The two-argument process goes to the IAppSDK path. The overload that also takes a session
     * token goes to AppSDK2.
     */
    @JavascriptInterface
    public void process(String json, String callback) {

        if (activity == null)
            throw new IllegalArgumentException("Init not called");

        new processAsync().execute(json, callback);
    }

    @JavascriptInterface
    public void process(String json, String sessionToken, String callback) {

        if (activity == null)
            throw new IllegalArgumentException("Init not called");

        new processV2Async().execute(json, sessionToken, callback);
    }


    /**
     * Runs the IAppSDK request. The result keeps the FidoOut status and response.
     */
    private class processAsync extends AsyncTask<Object, Void, FidoOut> {
        public String callback = null;

        @Override
        public FidoOut doInBackground(Object... params) {

            String json = (String) params[0];
            // The callback is kept in a field because onPostExecute only gets the FidoOut.
            callback = (String) params[1];

            FidoIn fidoIn = JsonObjectAdapter.GsonBuilder().create().fromJson(json, FidoIn.class);
            String origin = requestParams.getOrigin();
            fidoIn.origin = origin;

            // If the page sends no channelBindings, a map with four keys, all null, is used, so
            // fidoIn.channelBindings is never null when it is passed on.
            if (fidoIn.channelBindings == null) {

                Map<String, String> channelBinding = new HashMap<String, String>();
                channelBinding.put("serverEndPoint", null);
                channelBinding.put("tlsServerCertificate", null);
                channelBinding.put("cid_pubkey", null);
                channelBinding.put("tlsUnique", null);

                fidoIn.channelBindings = channelBinding;
            }

            // IAppSDK is initialised on every request, and ALREADY_INITIALIZED counts as success.
            // Any other result produces a FidoOut with status FAILURE and no response.
            ResultType resultType = iAppSdk.init(activity);
            fidoIn.callerActivity = activity;
            FidoOut fidoOut;
            if ((resultType == ResultType.SUCCESS) || (resultType == ResultType.ALREADY_INITIALIZED)) {
                fidoOut = iAppSdk.process(fidoIn);
            }
            else
            {
                Logger.e(LOG_TAG, "Failed to initialize IAppSDK. Error " + resultType);
                fidoOut = new FidoOut();
                fidoOut.fidoStatus = ResultType.FAILURE;
            }
            return fidoOut;
        }

        @Override
        public void onPostExecute(FidoOut fidoOut) {

            if (callback != null) {
                // The status goes inside single quotes in its string form, and the response
                // becomes a JSON string literal. A null response reaches the page as the string
                // "null". Example: callback cb, status SUCCESS and response {"a":1} give
                // cb('SUCCESS',"{\"a\":1}").
                String scriptFinal = callback + "('" + fidoOut.fidoStatus + "'," + toJsString(String.valueOf(fidoOut.fidoResponse)) + ")";

                WebView webView = WebAppSDK.this.webView;
                webView.evaluateJavascript(scriptFinal, null);
            }
            super.onPostExecute(fidoOut);
        }
    }

    /**
     * Runs the AppSDK2 request that uses a session token. If appSdk2 is null it returns before
     * callback is set, so onPostExecute sends nothing to the page.
     */
    private class processV2Async extends AsyncTask<Object, Void, String> {
        public String callback = null;


        @Override
        public String doInBackground(Object... params) {
            if (appSdk2 == null)
                return null;

            String json = (String) params[0];
            String sessionToken = (String) params[1];
            callback = (String) params[2];

            Gson gson = JsonObjectAdapter.GsonBuilder().create();
            AppSDK2.RPData rpData = gson.fromJson(json, AppSDK2.RPData.class);
            String origin = requestParams.getOrigin();
            rpData.origin = origin;
            rpData.callerActivity = activity;

            // The result is turned into JSON here and parsed back into ResponseData in
            // onPostExecute.
            return gson.toJson(appSdk2.process(rpData, sessionToken));
        }

        @Override
        public void onPostExecute(String json) {

            if (callback != null) {
                Gson gson = JsonObjectAdapter.GsonBuilder().create();
                AppSDK2.ResponseData responseData = gson.fromJson(json, AppSDK2.ResponseData.class);
                String message = responseData.message;
                // Newlines are removed from the message, and a null message becomes an empty
                // string.
                if (message != null)
                    responseData.message = message.replace("\n", "");
                else
                    responseData.message = "";
                // The status is sent as its enum ordinal, so reordering the constants changes the
                // numbers the page receives. Example: ordinal 0 with message ok gives cb(0,"ok").
                String scriptFinal = callback + "(" + responseData.status.ordinal() + "," + toJsString(responseData.message) + ")";

                WebView webView = WebAppSDK.this.webView;
                webView.evaluateJavascript(scriptFinal, null);
            }

            super.onPostExecute(json);
        }
    }


    /**
     * Same flow as processV2Async, except the action string must exactly match an
     * AppSDK2.Operation constant name, because valueOf is case-sensitive.
     */
    private class initOperationAsync extends AsyncTask<Object, Void, String> {
        public String callback = null;


        @Override
        public String doInBackground(Object... params) {
            if (appSdk2 == null)
                return null;

            String action = (String) params[0];
            String json = (String) params[1];
            callback = (String) params[2];

            AppSDK2.Operation op;
            try {
                op = AppSDK2.Operation.valueOf(action);
            } catch (IllegalArgumentException e) {
                Logger.e(LOG_TAG, "Unknown operation: " + action);
                // Clearing callback means the page gets no reply for an unknown action.
                callback = null;
                return null;
            }

            Gson gson = JsonObjectAdapter.GsonBuilder().create();
            AppSDK2.RPData rpData = gson.fromJson(json, AppSDK2.RPData.class);
            String origin = requestParams.getOrigin();
            rpData.origin = origin;
            rpData.callerActivity = activity;

            return gson.toJson(appSdk2.initOperation(op, rpData));
        }

        @Override
        public void onPostExecute(String json) {

            if (callback != null) {
                Gson gson = JsonObjectAdapter.GsonBuilder().create();
                AppSDK2.ResponseData responseData = gson.fromJson(json, AppSDK2.ResponseData.class);
                String message = responseData.message;
                if (message != null)
                    responseData.message = message.replace("\n", "");
                else
                    responseData.message = "";
                String scriptFinal = callback + "(" + responseData.status.ordinal() + "," + toJsString(responseData.message) + ")";

                WebView webView = WebAppSDK.this.webView;
                webView.evaluateJavascript(scriptFinal, null);
            }

            super.onPostExecute(json);
        }
    }



    /**
     * Gson writes the value as a double-quoted JSON string with escapes, so it is safe to place
     * inside a script. A null value becomes the bare literal null.
     */
    private static String toJsString(String value) {
        return new Gson().toJson(value);
    }

    /**
     * Must be called by the host's WebViewClient, because nothing in this class attaches it to the
     * WebView. requestParams comes from init, so init must have run first.
     */
    public void onPageFinished(WebView view, String url) {

        this.requestParams.setOrigin(url);

        if (this.injectedScript == null) {
            this.injectedScript = WebRequestParams.readRawFile(activity, "injectedappsdk");
        }
        // The script is injected again on every page finish, because each new page starts with a
        // fresh JavaScript context. The returned value is ignored.
        if (this.injectedScript != null) {

            Logger.i(LOG_TAG, "onPageFinished (" + url + "): Inject injectedappsdk.js");

            view.evaluateJavascript(this.injectedScript,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
        }

    }
}
