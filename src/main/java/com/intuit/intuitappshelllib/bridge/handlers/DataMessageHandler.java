/*
 * Forwards "data"/"getData" bridge requests to the sandbox's app data delegate and relays its
 * asynchronous answer through the responder completion handler. handleMessage checks for the
 * delegate, then validates the message, then wraps the payload's "data" entry in a new single-key
 * map and calls getData with the message context. The delegate's callback produces the final
 * completion: a result passes through unchanged, and a failure has its messages replaced by
 * resource texts.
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
 * Handles data getData messages
 */

public class DataMessageHandler implements IJSMessageHandler {
	
	private static final String TAG = "DataMessageHandler";

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(final ISandbox sandbox, 
														final BridgeMessage bridgeMessage, 
														final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {		
		AppShellError appShellError;
		
		// check for null or missing data delegate
		if (sandbox == null || sandbox.getAppDataDelegate() == null) {
            appShellError = new AppShellError("com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(), "Data Delegate not found");
			bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
			return;
		}

		// check for invalid message
		if (!isMessageValid(bridgeMessage)) {
			appShellError = new AppShellError("com.intuit.appshell.bridge",
					AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
			Context context = ConfigManager.getInstance().getAppContext();
			// The message is formatted into the unable_to_handle_message template, and its JSON
			// form is appended to the invalid_message text for the detail.
			appShellError.mMessage = context.getString(R.string.unable_to_handle_message,
					bridgeMessage);
			appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " "
					+ Utils.getJsonString(bridgeMessage);
			Logger.logError(TAG, "No data delegate found.");
			bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
			return;
		}
		
        Logger.logDebug(TAG, "In DataMessageHandler handleMessage");

		Object eventDataObject = bridgeMessage.payload.get("data");

		// Only the "data" value reaches the delegate, under the same key; any other payload
		// entries are not passed on.
		Map<String, Object> eventDataMap = new HashMap<String, Object>();
		eventDataMap.put("data",eventDataObject);

		//dispatch data to DataDelegate for a possible async response
		sandbox.getAppDataDelegate().getData( eventDataMap, 
																				bridgeMessage.context, 
																				new ICompletionCallback() {
			@Override
			public void onSuccess(Object result) {
				bridgeResponderCompletionHandler.complete(bridgeMessage, result, null);
			}

			@Override
			public void onFailure(AppShellError error) {
				Context context = ConfigManager.getInstance().getAppContext();
				// The delegate's error object is reused, with mMessage and mDetailMessage replaced
				// by the error_in_data_exchange and data_error texts.
				error.mMessage = context.getString(R.string.error_in_data_exchange);
				error.mDetailMessage = context.getString(R.string.data_error);
				bridgeResponderCompletionHandler.complete(bridgeMessage, null, error);
			}
		});
	}
	
	@Override
	public boolean isMessageValid(BridgeMessage bridgeMessage) {
		if (bridgeMessage == null) {
			Logger.logError(TAG, "Bridge Message can not be null");
			return false;
		}
		
		// The payload is checked first, so category and command are examined only for messages
		// that carry some payload.
		if (bridgeMessage.payload == null || bridgeMessage.payload.isEmpty()) {
			Logger.logError(TAG, "Bridge Message payload can not be null");
			return false;
		}
		
		if (!MessageCategory.data.name().equals(bridgeMessage.category)) {
			Logger.logError(TAG, "wrong message category");
			return false;
		}
		
		if (!MessageCommand.getData.name().equals(bridgeMessage.command)) {
			Logger.logError(TAG, "Wrong command");
			return false;
		}
		
		// A "data" key mapped to null fails the same way as a missing key, since get returns null
		// for both.
		if (bridgeMessage.payload.get("data") == null) {
			Logger.logError(TAG, "Bridge Message payload data can not be null");
			return false;
		}
		
		return true;
	}
}
