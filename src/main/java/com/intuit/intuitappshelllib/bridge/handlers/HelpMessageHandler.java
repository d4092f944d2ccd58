/*
 * Sends "help"/"showTopic" bridge requests to the sandbox's help delegate and answers with an
 * empty success as soon as showHelp returns. handleMessage checks for the delegate, validates the
 * message, then passes the payload's "data" value to showHelp under the key "event_data", together
 * with the message context. Validation goes further than the sibling handlers by parsing the
 * data's string form with BridgeUtils.populateMap and requiring a non-empty result, though the
 * unparsed value is what reaches the delegate.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.BridgeUtils;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class HelpMessageHandler implements IJSMessageHandler {


    private final String TAG = "HelpMessageHandler";

    @Override
    public void handleMessage(ISandbox sandbox, final BridgeMessage bridgeMessage, IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        AppShellError appShellError;

        // check for null or missing help delegate
        if (sandbox == null || sandbox.getHelpDelegate() == null) {
            // Uses the InvalidMessage code, so a caller sees the same code here as for a rejected
            // message and can tell them apart only by the text.
            appShellError = new AppShellError("com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(),
                    "No help delegate found.");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }

        // check for invalid message
        if (!isMessageValid(bridgeMessage)) {
            appShellError = new AppShellError("com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            Context context = ConfigManager.getInstance().getAppContext();
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message,
                    bridgeMessage);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " "
                    + Utils.getJsonString(bridgeMessage);
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }

        Logger.logDebug(TAG, "In HelpMessageHandler handleMessage");

        Object eventDataObject = bridgeMessage.payload.get("data");

        Map<String, Object> eventDataMap = new HashMap<String, Object>();
        // The key is "event_data", not "data" as in the payload, so the help delegate reads the
        // value under that name.
        eventDataMap.put("event_data", eventDataObject);

        //send data to help delegate
        sandbox.getHelpDelegate().showHelp(eventDataMap, bridgeMessage.context);
        // Completion is immediate with a null result and does not wait on anything from the
        // delegate.
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
    }

    @Override
    public boolean isMessageValid(BridgeMessage bridgeMessage) {

        if (bridgeMessage == null) {
            Logger.logError(TAG, "Message is null");
            return false;
        }

        if (!MessageCategory.help.name().equals(bridgeMessage.category)) {
            Logger.logError(TAG, "Wrong category");
            return false;
        }

        if (!MessageCommand.showTopic.name().equals(bridgeMessage.command)) {
            Logger.logError(TAG, "Wrong command");
            return false;
        }

        // An empty payload passes this check but then fails below, because its "data" string is
        // empty.
        if (bridgeMessage.payload == null) {
            Logger.logError(TAG, "Payload is null");
            return false;
        }

        // The value's string form is tested, so a value whose text is empty is treated like a
        // missing one.
        String eventDataString = Utils.nullSafeToString(bridgeMessage.payload.get("data"));
        if (!TextUtils.isEmpty(eventDataString)) {

            // make sure there is data to show help on
            Map<String, Object> helpDataMap = BridgeUtils.populateMap(eventDataString);
            if (helpDataMap == null || helpDataMap.size() == 0) {
                Logger.logError(TAG, "Message doesn't have data");
                return false;
            }
        } else {
            Logger.logError(TAG, "Message doesn't have data");
            return false;
        }

        return true;
    }
}
