/*
 * Lets native code call a page function that returns a promise and get its outcome later.
 * evaluateJavaScriptPromise stores the caller's callback under a fresh UUID, asks the page's
 * MobileShell.callPromiseFunction to run the function with that ID, and starts a timeout timer on
 * the main thread. The page answers through resolve or reject with the same ID; these cancel the
 * timer, remove the callback and call it. If the timer finishes first, the callback gets a
 * PromiseTimedOut error and both entries are dropped. Both static maps are keyed by that ID and
 * shared by every call.
 */
package com.intuit.intuitappshelllib.bridge;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * This helper is used to pass the results back to the JS layer
 */

public class WebPromiseHelper {
  private static final String TAG = "WebPromiseHelper";
  private static final String FUNCTION_CALL_STR = "functionCallStr";
  /**
   * Callbacks still waiting for an answer; an entry leaves on resolve, reject or timeout, so each
   * callback is called once.
   */
  private static final Map<String, IPromiseCallback> callbackMap = new HashMap<>();
  /**
   * Running timeout timers, under the same IDs as callbackMap.
   */
  private static final Map<String, JSTimer> sJSTimerMap = new HashMap<>();

  public static void evaluateJavaScriptPromise(final String functionNameString, final WebView webView, final IPromiseCallback promiseCallback) {

    // A random UUID per call keeps promises that run at the same time apart when answers come
    // back.
    final String promiseCallbackID = UUID.randomUUID().toString();

    // The callback is stored before the script is posted, so an answer that comes back quickly
    // still finds it.
    callbackMap.put(promiseCallbackID, promiseCallback);

    Map<String, String> payloadMap = new HashMap<>();
    payloadMap.put(FUNCTION_CALL_STR, functionNameString);
    payloadMap.put("promiseCallbackID", promiseCallbackID);

    // The page receives an object with keys functionCallStr and promiseCallbackID, and must pass
    // that ID back to resolve or reject.
    final String payloadString = new JSONObject(payloadMap).toString();

    Logger.logDebug(TAG, "Inside evaluateJavaScriptPromise");
    final String jsString = "MobileShell.callPromiseFunction(" + payloadString + ");";
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // The timer is created inside the main-thread runnable because CountDownTimer needs a
        // Looper on the thread that creates it.
        startJSTimer(promiseCallback, promiseCallbackID, functionNameString);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
          String url = "javascript:(function() {" + jsString + "})()";
          InstrumentationCallbacks.loadUrlCalled(webView);
          webView.loadUrl(url);
        } else {
          // The immediate result is ignored; the promise outcome comes later through resolve or
          // reject.
          webView.evaluateJavascript(jsString, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
          });
        }
      }
    });
  }

  private static void startJSTimer(final IPromiseCallback promiseCallback,
                                   final String callbackID, final String humanReadableOperation) {
    // The total time and the tick interval are the same, so there is one tick and onFinish fires
    // after the configured timeout, e.g. 30000 ms ends after 30 seconds.
    JSTimer timer = new JSTimer(ConfigManager.getInstance().getRequestTimeOutInterval(),
        ConfigManager.getInstance().getRequestTimeOutInterval(), new ICompletionCallback() {

      @Override
      public void onFailure(AppShellError error) {
        AppShellError appShellError = new AppShellError("com.intuit.appshell.webshell",
            AppShellErrorCodes.WebShellErrorCode.PromiseTimedOut.getValue(), "Promise timed out while attempting operation: " + humanReadableOperation);
        appShellError.mCausedBy = error;
        // On timeout the callback gets a PromiseTimedOut error that names the operation and wraps
        // the timer's error. The callbackMap and timer entries are removed.
        callbackMap.remove(callbackID);
        sJSTimerMap.remove(callbackID);
        promiseCallback.callback(null, appShellError);
      }

      @Override
      public void onSuccess(Object results) {

      }
    });
    timer.start();
    // Storing the timer after start is fine, because onFinish is delivered on this same main
    // thread and cannot run before this line.
    sJSTimerMap.put(callbackID, timer);
  }

  /**
   * A CountDownTimer that reports finishing as a failure with a PromiseTimedOut error and ignores
   * ticks.
   */
  private static class JSTimer extends CountDownTimer {

    private final ICompletionCallback mCallback;

    private JSTimer(long millisInFuture, long countDownInterval, ICompletionCallback completionCallback) {
      super(millisInFuture, countDownInterval);
      mCallback = completionCallback;
    }

    @Override
    public void onFinish() {
      AppShellError appShellError = new AppShellError("com.intuit.appshell.webshell",
          AppShellErrorCodes.WebShellErrorCode.PromiseTimedOut.getValue(), "");

      // Without an app context, the message stays the empty string; the outer onFailure wraps this
      // error as the cause anyway.
      Context context = ConfigManager.getInstance().getAppContext();
      if (context != null) {
        appShellError.mMessage = context.getString(R.string.promise_timed_out);
        appShellError.mDetailMessage = context.getString(R.string.promise_timed_out);
      }
      mCallback.onFailure(appShellError);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
  }

  public static void resolve(String promiseCallbackID, Object payload) {

    // The timer is cancelled first so a late timeout cannot fire after a resolution. An unknown ID,
    // such as one that already timed out, is ignored.
    killTimer(promiseCallbackID);

    // remove both returns and deletes the callback, so a second resolve or reject for the same ID
    // does nothing.
    IPromiseCallback promiseCallback = callbackMap.remove(promiseCallbackID);
    if (promiseCallback != null) {
      promiseCallback.callback(payload, null);
    }

  }

  /**
   * The rejection payload is added to the message as text, e.g. payload "denied" gives "WebPromise
   * was rejected: denied"; the error is built even when no callback is waiting.
   */
  public static void reject(String promiseCallbackID, Object payload) {

    killTimer(promiseCallbackID);

    IPromiseCallback promiseCallback = callbackMap.remove(promiseCallbackID);
    AppShellError appShellError = new AppShellError("com.intuit.appshell.webshell",
        AppShellErrorCodes.WebShellErrorCode.PromiseRejected.getValue(), "WebPromise was rejected: " + payload);
    if (promiseCallback != null) {
      promiseCallback.callback(null, appShellError);
    }
  }

  private static void killTimer(String promiseCallbackID) {
    if (sJSTimerMap != null) {
      JSTimer timer = sJSTimerMap.get(promiseCallbackID);
      if (timer != null) {
        // Cancelling stops onFinish from being delivered, so a settled promise cannot also time
        // out.
        timer.cancel();
        sJSTimerMap.remove(promiseCallbackID);
      }
    }
  }

}
