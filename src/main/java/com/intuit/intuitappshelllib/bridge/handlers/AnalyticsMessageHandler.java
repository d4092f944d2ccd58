/*
 * Passes analytics events from bridge messages to the sandbox's analytics delegate and answers
 * with an empty success once the delegate call returns. handleMessage checks for an analytics
 * delegate, then isMessageValid, then stores the payload's "eventData" in the handler's own
 * eventDataMap and picks the event name: from "eventName" for trackEvent, or from the "event"
 * field of the eventData text parsed as JSON for track. The same map instance is reused by every
 * call on one handler and is visible in the package through getEventDataMap.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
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

import org.json.JSONObject;

/**
 * Handles analytics trackEvent and track messages
 */

public class AnalyticsMessageHandler implements IJSMessageHandler {

    private static final String TAG = "AnalyticsMessageHandler";

    /**
     * Created once per handler and never cleared; each handled message overwrites its single
     * "eventData" key, and the delegate receives this same instance every time.
     */
    private Map<String, Object> eventDataMap;

    public AnalyticsMessageHandler() {
        eventDataMap = new HashMap<String, Object>();
    }

    @Override
    public void handleMessage(final ISandbox sandbox,
                              final BridgeMessage bridgeMessage,
                              final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        AppShellError appShellError;

        // Fetched before any check because the missing-delegate error already takes its text from
        // resources.
        Context context = ConfigManager.getInstance().getAppContext();

        // check for null or missing Analytics delegate
        if (sandbox == null || sandbox.getAnalyticsDelegate() == null) {
            Logger.logError(TAG, "No analytics delegate found.");
            appShellError = new AppShellError("com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                    context.getString(R.string.no_analytics_delegate_found));
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }

        // check for invalid message
        if (!isMessageValid(bridgeMessage)) {
            appShellError = new AppShellError("com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message,
                    bridgeMessage);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " "
                    + Utils.getJsonString(bridgeMessage);
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }

        Logger.logDebug(TAG, "In AnalyticsMessageHandler handleMessage");

        Object eventData = bridgeMessage.payload.get("eventData");

        // Replaces the value left by the previous message; the map holds only this key.
        eventDataMap.put("eventData", eventData);

        if (MessageCommand.trackEvent.name().equals(bridgeMessage.command)) {
            // For trackEvent, validation has already required a non-empty eventName.
            String eventName = Utils.nullSafeToString(bridgeMessage.payload.get("eventName"));
            sandbox.getAnalyticsDelegate().trackEvent(eventName, eventDataMap, bridgeMessage.context);
        } else if (MessageCommand.track.name().equals(bridgeMessage.command)) {
            // Stays empty when the eventData text is not a JSON object or has no "event" string;
            // e.g. the text {"event":"login"} yields "login".
            String eventName = "";
            if (eventData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(eventData.toString());
                    eventName = jsonObject.getString("event");
                } catch (Exception e) {
                    Logger.logError(TAG, "Bridge Message invalid event name in track command " + e.fillInStackTrace());
                }
            }
            sandbox.getAnalyticsDelegate().trackEvent(eventName, eventDataMap, bridgeMessage.context);
        }

        // Reached for every valid message, including one whose command is neither trackEvent nor
        // track, in which case no delegate call was made before this success reply.
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
    }

    @Override
    public boolean isMessageValid(BridgeMessage bridgeMessage) {
        if (bridgeMessage == null) {
            Logger.logError(TAG, "Bridge Message can not be null");
            return false;
        }

        // A missing or different command is only logged; checking continues, so on its own it does
        // not make the message invalid.
        if (bridgeMessage.command == null || (!bridgeMessage.command.equals(MessageCommand.trackEvent.name()) && !bridgeMessage.command.equals(MessageCommand.track.name()))) {
            Logger.logError(TAG, "Bridge Message command has to be trackEvent or track");
        }

        // Like the command check, a wrong category is only logged and does not reject the message.
        if (bridgeMessage.category == null || !bridgeMessage.category.equals(MessageCategory.analytics.name())) {
            Logger.logError(TAG, "wrong message category");
        }

        if (bridgeMessage.payload == null || bridgeMessage.payload.isEmpty()) {
            Logger.logError(TAG, "Bridge Message payload can not be null");
            return false;
        }

        // Rejects both an absent eventData entry and one whose string form is empty.
        if (TextUtils.isEmpty(Utils.nullSafeToString(bridgeMessage.payload.get("eventData")))) {
            Logger.logError(TAG, "Bridge Message event data can not be null");
            return false;
        }

        // A null or empty message context is rejected.
        if (bridgeMessage.context == null || bridgeMessage.context.isEmpty()) {
            Logger.logError(TAG, "Bridge Message context can not be null");
            return false;
        }

        // event name required for trackEvent
        if (MessageCommand.trackEvent.name().equals(bridgeMessage.command)) {
            if (TextUtils.isEmpty(Utils.nullSafeToString(bridgeMessage.payload.get("eventName")))) {
                Logger.logError(TAG, "Bridge Message event name can not be null");
                return false;
            }
        }

        return true;
    }

    /**
     * Package-level access to the shared map, which holds the eventData of the most recently
     * handled message.
     */
    Map<String, Object> getEventDataMap() {
        return eventDataMap;
    }
}
