/*
 * Handles "widgetEvent"/"handle" bridge messages sent by widgets and forwards them to the widget
 * event delegate of the sandbox the message came from. handleMessage answers with MissingDelegate
 * when there is no sandbox or delegate, and with InvalidMessage when isMessageValid fails. An
 * event named "error", in any letter case, becomes an AppShellError passed to ErrorHandler.notify.
 * Any other event goes to the delegate's handleEvent with the payload data under "eventData". A
 * valid message ends with a completion that carries no result and no error.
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
import com.intuit.intuitappshelllib.bridge.json.BridgeMessageConstants;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.ErrorHandler;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class WidgetEventMessageHandler implements IJSMessageHandler {

	private static final String TAG = "WidgetEventMessageHandler";

	@Override
	public void handleMessage(ISandbox sandbox, BridgeMessage message, IBridgeResponderCompletionHandler completionHandler) {

		// This is checked before validation, so a message that has no delegate to receive it gets
		// MissingDelegate even if it is also invalid.
		if (sandbox == null || sandbox.getWidgetEventDelegate() == null) {
			completionHandler.complete(message, null,
					new AppShellError("com.intuit.appshell.bridge",
					AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
					"Widget Event Delegate not found"));

			return;
		}

		if (!isMessageValid(message)) {
			AppShellError error = new AppShellError("com.intuit.appshell.bridge",
					AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
			Context context = ConfigManager.getInstance().getAppContext();
			error.mMessage = context.getString(R.string.unable_to_handle_message, message);
			error.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(message);
			completionHandler.complete(message, null, error);
			return;
		}

		Logger.logDebug(TAG, "In WidgetEventMessageHandler handleMessage");

		String eventName = Utils.nullSafeToString(message.payload.get(BridgeMessageConstants.NAME));
		Object eventDataObj = message.payload.get(BridgeMessageConstants.DATA);
		Map<String, Object> eventData = new HashMap<>();
		// Only the payload "data" entry is passed on, always under "eventData", even when it is
		// null.
		eventData.put(BridgeMessageConstants.EVENT_DATA, eventDataObj);

		if (isErrorMessage(eventName)) {
			processErrorEvent(message);
		} else {
			// The delegate is fetched from the sandbox on each call rather than held by the
			// handler.
			sandbox.getWidgetEventDelegate().handleEvent(eventName, eventData, message.context);
		}
		
		completionHandler.complete(message, null, null);
	}

	/**
	 * Uses the same checks as the web shell handler with two differences. An error event needs a
	 * non-empty "message" in its parsed error but no "code". Every event, error or not, needs a
	 * non-empty context that holds a "widgetId" key.
	 */
	@Override
	public boolean isMessageValid(BridgeMessage message) {
		if (message == null) {
			Logger.logError(TAG, "isMessageValid: Message is null");
			return false;
		}

		// Check category
		if (!MessageCategory.widgetEvent.name().equals(message.category)) {
			Logger.logError(TAG, "isMessageValid: Wrong category");
			return false;
		}

		// Check command
		if (!MessageCommand.handle.name().equals(message.command)) {
			Logger.logError(TAG, "isMessageValid: Wrong command");
			return false;
		}

		if (message.payload == null) {
			Logger.logError(TAG, "isMessageValid: Payload is null");
			return false;
		}

		String eventName = Utils.nullSafeToString(message.payload.get(BridgeMessageConstants.NAME));
		if (TextUtils.isEmpty(eventName)) {
			Logger.logError(TAG, "isMessageValid: Name is empty");
			return false;
		}

		if (isErrorMessage(eventName)) {
			String error = Utils.nullSafeToString(message.payload.get(BridgeMessageConstants.ERROR));
			if (TextUtils.isEmpty(error)) {
				Logger.logError(TAG, "isMessageValid: payload-error cannot be empty");
				return false;
			}

			Map<String, Object> errorMap = BridgeUtils.populateMap(error);

			if (errorMap.isEmpty() || TextUtils.isEmpty(
					Utils.nullSafeToString(errorMap.get(BridgeMessageConstants.MESSAGE)))) {
				Logger.logError(TAG, "isMessageValid: payload-error-message cannot be empty");
				return false;
			}
		}

		if(message.context == null || message.context.isEmpty()){
			Logger.logError(TAG, "isMessageValid: context cannot be empty");
			return false;
		}

		if(!message.context.containsKey(BridgeMessageConstants.WIDGET_ID)){
			Logger.logError(TAG, "isMessageValid: widgetId cannot be empty");
			return false;
		}

		return true;
	}

	/**
	 * Case-insensitive, so "Error" and "ERROR" both count; no other name is treated as an error.
	 */
	private boolean isErrorMessage(String eventName) {
		return eventName.equalsIgnoreCase("error");
	}

	private void processErrorEvent(BridgeMessage message) {
		Logger.logDebug(TAG, "processErrorEvent: Error : " + message.payload.get(BridgeMessageConstants.ERROR));
		Logger.logDebug(TAG, "processErrorEvent: Context : " + message.context);

		Map<String, Object> errorObject = BridgeUtils.populateMap(Utils.nullSafeToString(message.payload.get(BridgeMessageConstants.ERROR)));

		// Stays 0 when the parsed error has no code or its code is not a whole number: "500" gives
		// 500, while "E42" throws NumberFormatException and leaves 0.
		int angularErrorCode = 0;

		if(errorObject.containsKey(BridgeMessageConstants.CODE)){
			try {
				angularErrorCode = Integer.parseInt(Utils.nullSafeToString(errorObject.get(BridgeMessageConstants.CODE)));
			} catch (NumberFormatException e) {
				Logger.logWarn(TAG, "processErrorEvent: No error code provided over the bridge. Using 0 by default.");
			}
		}

		Map<String, Object> contextMap = new HashMap<>();

		// Populate Stack Trace if present
		if (errorObject.containsKey(BridgeMessageConstants.STACK_TRACE)){
			contextMap.put(BridgeMessageConstants.STACK_TRACE, errorObject.get(BridgeMessageConstants.STACK_TRACE));
		}

		if(errorObject.containsKey(BridgeMessageConstants.MESSAGE)){
			contextMap.put(BridgeMessageConstants.MESSAGE, errorObject.get(BridgeMessageConstants.MESSAGE));
		}
		
		// Put in Widget Id too
		if(message.context.containsKey(BridgeMessageConstants.WIDGET_ID)){
			contextMap.put(BridgeMessageConstants.WIDGET_ID,
					message.context.get(BridgeMessageConstants.WIDGET_ID));
		}

		AppShellError appShellError = new AppShellError(
				"com.intuit.appshell.widget",
				angularErrorCode, contextMap.toString());

		// Widget errors go to ErrorHandler with the app context, not to the sandbox delegate.
		ErrorHandler.notify(appShellError, ConfigManager.getInstance().getAppContext());
	}
}
