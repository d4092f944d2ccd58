/*
 * Shows native widget elements requested by the web sandbox and reports back when they are shown,
 * fail, or take too long. handleMessage validates the message, requires a sandbox with a UI
 * delegate, and builds a UIEventJson from the payload's data using the action delegate given at
 * construction. It then starts a UIMsgTimeOutTimer and asks the UI delegate to display the
 * elements. The delegate's success or failure callback cancels the timer and completes the bridge
 * message; if the timer finishes first, it completes the message with a Timeout error. timerList
 * is shared by all messages handled by one instance.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.bridge.json.UIEventJson;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UIMessageHandler implements IJSMessageHandler {
    private static final String TAG = "UIMessageHandler";
    /**
     * Timers are added in handleMessage and removed by onFinish when they fire.
     */
    private List<UIMsgTimeOutTimer> timerList=new ArrayList<>();
   /**
    * Passed unchanged to every UIEventJson this handler builds.
    */
   private WidgetElement.WidgetElementActionDelegate mWidgetEventMessageHandler;
    public UIMessageHandler(WidgetElement.WidgetElementActionDelegate widgetElementActionDelegate) {
        this.mWidgetEventMessageHandler=widgetElementActionDelegate;
    }

    /**
     * One timer per displayed message: it keeps the message and its completion handler so that a
     * timeout can answer the sandbox when the UI delegate has not.
     */
    private class UIMsgTimeOutTimer extends CountDownTimer {

        private final IBridgeResponderCompletionHandler mCompletionHandler;
        private final BridgeMessage mBridgeMessage;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         * @param completionHandler
         * @param bridgeMessage
         */
        private UIMsgTimeOutTimer(long millisInFuture, long countDownInterval,
                                  IBridgeResponderCompletionHandler completionHandler, BridgeMessage bridgeMessage) {
            super(millisInFuture, countDownInterval);
            mCompletionHandler = completionHandler;
            mBridgeMessage = bridgeMessage;
        }

        @Override
        public void onFinish() {
            // The timer leaves timerList before completing, then reports a Timeout error under the
            // widget error domain rather than the bridge one.
            timerList.remove(this);
            Logger.logDebug(TAG, "UIMsgTimeOutTimer: timed out");
            mCompletionHandler.complete(mBridgeMessage, null, new AppShellError("com.intuit.appshell.widget", AppShellErrorCodes.WidgetErrorCode.Timeout.getValue(), "UIMsgTimeOutTimer: timed out"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Handle incoming UI message callback from sandbox.
     * @param sandbox - Sandbox object for this webview.
     * @param bridgeMessage - JS Bridge message decoded to java object.
     * @param bridgeResponderCompletionHandler - Call this completion handler
     *                                           to complete the handling of the bridge
     *                                           message.
     */
    @Override
    public void handleMessage(final ISandbox sandbox, final BridgeMessage bridgeMessage,
                              final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {


            // Validation runs before the sandbox check, so an invalid message is rejected with
            // InvalidMessage even when no UI delegate exists; a null message gives just the text
            // "Invalid Message" with nothing appended.
            if (!isMessageValid(bridgeMessage))
            {
                String errorMessage=new StringBuilder().append("Invalid Message").append((bridgeMessage != null ? bridgeMessage.toString() : "")).toString();
                Logger.logError(TAG,errorMessage);
                bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.appshell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), errorMessage));
                return;
            }

        if ((sandbox != null)
                && (sandbox.getUIDelegate() != null)) {

            String uiEventJSON = Utils.nullSafeToString(bridgeMessage.payload.get("data"));


            UIEventJson uiEventJson;

            Logger.logDebug(TAG, "handleMessage:" + uiEventJSON);

            try {
                // The data string is parsed a second time here, by UIEventJson's own constructor
                // with the action delegate, after isMessageValid already parsed it with Gson;
                // JSONException and any other exception both become UIElementPayloadError, with
                // fixed text or the exception's message.
                uiEventJson = new UIEventJson(uiEventJSON,mWidgetEventMessageHandler);
            } catch (JSONException exception) {
                Logger.logError(TAG, "handleMessage: JSON Parse Exception");
                bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.appshell.widget", AppShellErrorCodes.WidgetErrorCode.UIElementPayloadError.getValue(), "JSON parse exception"));
                return;
            } catch (Exception e) {
                Logger.logError(TAG, "handleMessage: Exception" + e.getMessage());
                bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.appshell.widget", AppShellErrorCodes.WidgetErrorCode.UIElementPayloadError.getValue(), e.getMessage()));
                return;
            }

             // The timeout from ConfigManager is used as both the duration and the tick interval.
             // The timer is registered and started before the delegate is called, so the wait
             // covers all of the delegate's display work, including a callback that arrives
             // synchronously.
             final UIMsgTimeOutTimer uiMsgTimeOutTimer = new UIMsgTimeOutTimer(ConfigManager.getInstance().getRequestTimeOutInterval(), ConfigManager.getInstance().getRequestTimeOutInterval(), bridgeResponderCompletionHandler, bridgeMessage);
                timerList.add(uiMsgTimeOutTimer);
                uiMsgTimeOutTimer.start();
            // The displayName, the elements and the message context, which isMessageValid ensured
            // holds a widgetId, go to the UI delegate.
            sandbox.getUIDelegate().displayWidgetElements(uiEventJson.displayName,
                    uiEventJson.elements, bridgeMessage.context,
                    new ICompletionCallback() {
                        @Override
                        public void onSuccess(Object successObject) {
                            // Cancelling stops the pending timeout so that onFinish does not also
                            // complete this message.
                            uiMsgTimeOutTimer.cancel();
                            bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
                        }

                        @Override
                        public void onFailure(AppShellError error) {
                            uiMsgTimeOutTimer.cancel();
                            bridgeResponderCompletionHandler.complete(bridgeMessage, null, error);
                        }
                    });

        } else {
            Logger.logError(TAG, "UI Event Delegate not found");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.appshell.widget", AppShellErrorCodes.WidgetErrorCode.MissingDelegate.getValue(), "UI Event Delegate not found"));
        }

    }

    /**
     * Checks run in order and the first failure is logged and returns false: message, category
     * present, payload non-empty, command equal to displayShellElements, category equal to ui,
     * data parsed by Gson into a UIEventJson with at least one element, then a context holding a
     * non-null widgetId.
     */
    @Override
    public boolean isMessageValid(BridgeMessage message) {

        if (message == null) {
            // Bridge Message can not be null
            Logger.logError(TAG, "bridgeMessage cannot be null");
            return false;
        }

        if (message.category == null) {
            Logger.logError(TAG,"Category cannot be null");
            return false;
        }

        if (message.payload == null || message.payload.isEmpty()) {
            Logger.logError(TAG, "Payload cannot be null");
            return false;
        }

        if ( !MessageCommand.displayShellElements.name().equals(message.command)) {
            Logger.logError(TAG, "Wrong message command");
            return false;
        }
        if (!MessageCategory.ui.name().equals(message.category)) {
            Logger.logError(TAG, "Wrong message category");
            return false;
        }
        Gson gson = new Gson();
        String uiEventJSON = Utils.nullSafeToString(message.payload.get("data"));
        UIEventJson uiEventJson;
        try {
            // Only JsonParseException is caught, which covers Gson's syntax errors; an empty data
            // string yields null and fails the elements check below.
            uiEventJson = gson.fromJson(uiEventJSON, UIEventJson.class);
        } catch (JsonParseException e) {
            Logger.logError(TAG, "data cannot be parsed");
            return false;
        }
        if (uiEventJson == null || uiEventJson.elements == null || uiEventJson.elements.length <= 0) {
            Logger.logError(TAG, "elements cannot be null or empty");
            return false;
        }
        if (message.context == null) {
            Logger.logError(TAG, "context is null");
            return false;
        }

        if (message.context.get("widgetId") == null) {
            Logger.logError(TAG, "widget ID cannot be null");
            return false;
        }

        return true;
    }

}
