/*
 * Forwards an "actions"/"doAction" bridge message to the sandbox's action delegate and reports the
 * outcome through the responder completion handler. handleMessage first requires a sandbox with an
 * action delegate, then runs isMessageValid, and only then wraps the payload's "data" entry in a
 * fresh map and calls doAction with the payload's "action" text and the message context. Each
 * early-return path calls complete once itself; otherwise the response comes later from the
 * delegate's callback. No state is kept between calls.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles Bridge requests about actions
 */
public class ActionMessageHandler implements IJSMessageHandler {

    // Logging
    private final static String TAG = "ActionMessageHandler";

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(final ISandbox sandbox,
                              final BridgeMessage bridgeMessage,
                              final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        AppShellError appShellError;

        // check for null or missing action delegate
        if (sandbox == null || sandbox.getActionDelegate() == null) {
            Logger.logError(TAG, "No action delegate found.");
            appShellError = new AppShellError("com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                    "No action delegate found.");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }

        // check for invalid message
        if (!isMessageValid(bridgeMessage)) {
            appShellError = new AppShellError("com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            // The error is built with an empty message and then filled from resources: mMessage
            // formats the message itself into the unable_to_handle_message template, and
            // mDetailMessage appends the message's JSON form after the invalid_message text.
            Context context = ConfigManager.getInstance().getAppContext();
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message,
                    bridgeMessage);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " "
                    + Utils.getJsonString(bridgeMessage);
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }

        Logger.logDebug(TAG, "In ActionMessageHandler handleMessage");

        // Validation has already ensured that the payload is non-empty and that "data" and
        // "action" are non-null.
        Object eventData = bridgeMessage.payload.get("data");

        // The delegate gets a new single-entry map keyed "data", not the payload itself, so other
        // payload entries such as "action" are not passed in it.
        Map<String, Object> eventDataMap = new HashMap<String, Object>();
        eventDataMap.put("data", eventData);

        // toString cannot meet null here because validation rejected a null "action" entry; a
        // non-string value is passed as its string form, e.g. 42 becomes "42".
        String action = bridgeMessage.payload.get("action").toString();
        sandbox.getActionDelegate().doAction(action, eventDataMap, bridgeMessage.context,
                new ICompletionCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The delegate's result is passed through unchanged as the response data.
                        bridgeResponderCompletionHandler.complete(bridgeMessage, result, null);
                    }

                    @Override
                    public void onFailure(AppShellError appShellError) {
                        // The delegate's error object is reused: mMessage and mDetailMessage are
                        // replaced by the error_in_data_exchange and action_error resource texts,
                        // so the delegate's own wording is not returned in those fields.
                        Context context = ConfigManager.getInstance().getAppContext();
                        appShellError.mMessage = context.getString(R.string.error_in_data_exchange);
                        appShellError.mDetailMessage = context.getString(R.string.action_error);
                        bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
                    }
                });
    }

    /**
     * Rejects, in this order: a null message, a null or empty payload, a category other than
     * actions, a command other than doAction, a null "data" entry, or a null "action" entry.
     */
    @Override
    public boolean isMessageValid(BridgeMessage bridgeMessage) {
        if (bridgeMessage == null) {
            Logger.logError(TAG, "Bridge Message can not be null");
            return false;
        }

        // An empty payload is rejected before the category is looked at, so a wrongly categorised
        // message with no payload logs the payload error instead.
        if (bridgeMessage.payload == null || bridgeMessage.payload.isEmpty()) {
            Logger.logError(TAG, "Bridge Message payload can not be null");
            return false;
        }

        if (!MessageCategory.actions.name().equals(bridgeMessage.category)) {
            Logger.logError(TAG, "wrong message category");
            return false;
        }

        if (!MessageCommand.doAction.name().equals(bridgeMessage.command)) {
            Logger.logError(TAG, "Wrong command");
            return false;
        }

        if (bridgeMessage.payload.get("data") == null) {
            Logger.logError(TAG, "Bridge Message payload data can not be null");
            return false;
        }

        if (bridgeMessage.payload.get("action") == null) {
            Logger.logError(TAG, "Bridge Message payload action can not be null");
            return false;
        }

        return true;
    }
}
