/*
 * Connects a WebView's JavaScript to native code in both directions. The constructor registers
 * this object with the page, so page scripts send JSON text to msgToNative. BridgeUtils turns that
 * text into a BridgeMessage for the responder, and the responder's completion handler answers by
 * calling MobileShell.completePromise in the page with a resolve or reject record keyed by the
 * message's callbackID. loadJS injects a script from the app's assets into the page head. All
 * page-side calls run on the main looper, through a javascript: URL below KitKat and through
 * evaluateJavascript otherwise.
 */
package com.intuit.intuitappshelllib.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.gson.Gson;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.util.AppShellFileUtil;
import com.intuit.intuitappshelllib.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Bridge {
    private static final String TAG = "Bridge";
    /**
     * Asset name of the script whose injection is followed by a setEmbeddedAppInfo call in loadJS.
     */
    public static final String MobileShellBridge = "MobileShell";
    public static final String PromiseBridge = "Promise";
    // string that contains the name of the actual object passed
    //to the JavaScript environment
    private final String JSBRIDGE = "JSBridge";
    private final IBridgeResponder mMessageDelegate;
    private final WebView mWebView;

    public Bridge(WebView view, IBridgeResponder messageDelegate) {
        mWebView = view;
        mMessageDelegate = messageDelegate;
        // Page scripts reach this object as the global JSBridge, and only methods annotated with
        // @JavascriptInterface are callable; Android exposes the object to pages loaded after
        // registration.
        view.addJavascriptInterface(this, JSBRIDGE);
    }

    /**
     * Injects the bundled script asset into the page and reports the result.
     *
     * @param jsName
     * @param context
     */
    public void loadJS(String jsName, final Context context,
                       final ValueCallback<String> resultCallback) {
        try {
            InputStream inputStream = getJSBridge(jsName, context);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // The script is Base64-encoded so that quotes, backslashes or newlines in it cannot
            // break the single-quoted literal below; window.atob decodes it again inside the page.
            final String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);

            // The wrapper appends the decoded script as a new script element in head and returns
            // true, which evaluateJavascript passes to resultCallback as "true".
            final String javascript = "(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.innerHTML = window.atob('" + encoded + "');" +
                "parent.appendChild(script); return true;" +
                "})();";

            /**
             * execute script in UI thread
             */
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Before KitKat there is no evaluateJavascript, and a javascript: URL returns
                    // no value, so this branch reports "true" to the callback without checking the
                    // result.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        String url = "javascript:" + javascript;
                        InstrumentationCallbacks.loadUrlCalled(Bridge.this.mWebView);
                        mWebView.loadUrl(url);
                        // Only the MobileShell script gets the follow-up call with embedded app
                        // info; any other script name falls through with nothing more sent.
                        switch(jsName) {
                         case MobileShellBridge:
                            url = "javascript:(function() {" +
                                "MobileShell.setEmbeddedAppInfo(" + Utils.getEmbeddedAppInfo() + ");" +
                                "})();";
                            InstrumentationCallbacks.loadUrlCalled(Bridge.this.mWebView);
                            mWebView.loadUrl(url);
                            Logger.logDebug(TAG, " setEmbeddedAppInfo loaded for bridged extension actions");
                            break;
                        }
                        resultCallback.onReceiveValue("true");
                    } else {
                        // The setEmbeddedAppInfo call is queued after the injection on the same
                        // WebView, so MobileShell already exists in the page when it runs; its
                        // result is discarded.
                        Bridge.this.mWebView.evaluateJavascript(javascript, resultCallback);
                        switch (jsName) {
                            case MobileShellBridge:
                                Bridge.this.mWebView.evaluateJavascript("MobileShell.setEmbeddedAppInfo(" + Utils.getEmbeddedAppInfo() + ");", null);
                                Logger.logDebug(TAG, " setEmbeddedAppInfo loaded for bridged extension actions");
                                break;
                        }
                    }
                }
            });
        } catch (IOException e) {
            // If the asset cannot be opened or read, "false" is reported at once on the calling
            // thread and nothing is posted to the page.
            resultCallback.onReceiveValue("false");
        }
    }

    /**
     * Opens the script asset with the given name from the "js/" assets folder.
     *
     * @param jsName
     * @throws IOException
     */
    private InputStream getJSBridge(
        String jsName, Context context) throws IOException {
        // The asset path is the "js/" folder plus the name with ".js" appended, so "MobileShell"
        // opens js/MobileShell.js.
        return AppShellFileUtil
            .readFileFromAssetsAsInputStream("js/", jsName + ".js", context);
    }

    /**
     * Complete promise
     *
     * @param message
     * @param payload
     * @param error
     */
    private void completePromise(final BridgeMessage message, final Object payload,
                                 final AppShellError error) {
        // Posted to the main looper because msgToNative runs on the WebView's background
        // JavaScript bridge thread, and WebView methods must be called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String payloadString;
                // A null message still completes, but the payload then carries a null callbackID.
                if (message != null) {
                    payloadString = createPayloadString(message.callbackID, payload, error);
                } else {
                    payloadString = createPayloadString(null, payload, error);
                }
                Logger.logDebug(TAG, "Payload String " + payloadString);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    String url = "javascript:(function() {" +
                        "MobileShell.completePromise(" + payloadString + ");" +
                        "})();";
                    InstrumentationCallbacks.loadUrlCalled(Bridge.this.mWebView);
                    Bridge.this.mWebView.loadUrl(url);
                    // Only the pre-KitKat branch clears AppShell's polyfillLoadingWidget flag; the
                    // evaluateJavascript branch leaves it as it is.
                    if (AppShell.getInstance().polyfillLoadingWidget) {
                        AppShell.getInstance().polyfillLoadingWidget = false;
                    }
                } else {
                    Bridge.this.mWebView.evaluateJavascript("MobileShell.completePromise(" + payloadString + ");", null);
                }
            }
        });
    }

    /**
     * Creating payload information.
     *
     * @param callbackID
     * @param payload
     * @param error
     */
    private String createPayloadString(String callbackID, Object payload,
                                       AppShellError error) {
        // Any error, whatever its content, turns the reply into a bare "reject" with no payload
        // and no error details; Gson leaves out the null payload by default.
        BridgeResponse responseData = new BridgeResponse();
        responseData.callbackID = callbackID;
        if (error != null) {
            responseData.verb = "reject";
        } else {
            responseData.verb = "resolve";
            responseData.payload = payload;
        }
        return new Gson().toJson(responseData, BridgeResponse.class);
    }

    /**
     * API to be available in JS.
     *
     * @param messageJSONStr
     */
    @JavascriptInterface
    public void msgToNative(String messageJSONStr) {
        // Empty or null text is not logged, but it still reaches the parser and ends in the
        // invalid-message branch.
        if (!TextUtils.isEmpty(messageJSONStr)) {
            Logger.logDebug(TAG, "Message from JS: " + messageJSONStr);
        }
        // Null here means the text was empty or was not a JSON object.
        JSONObject messageJSON = BridgeUtils.parseBridgeMessage(messageJSONStr);
        if (messageJSON != null) {
            BridgeMessage bridgeMsg = BridgeUtils.populateBridgeMessage(messageJSON);
            if (mMessageDelegate != null) {
                // When the responder completes, the page's promise is settled first, and only then
                // is a non-null error passed to handleError.
                mMessageDelegate.handleMessage(bridgeMsg,
                    new IBridgeResponderCompletionHandler() {
                        @Override
                        public void complete(
                            BridgeMessage message,
                            Object payload, AppShellError error) {
                            completePromise(message, payload, error);
                            if (error != null) {
                                mMessageDelegate.handleError(error);
                            }
                        }
                    });
            } else {
                // With no responder, the message is still resolved with a null payload, so the
                // page's promise for that callbackID does not stay pending.
                completePromise(bridgeMsg, null, null);
            }
        } else {
            Logger.logError(TAG, "Invalid bridge message.");
        }
    }
}
