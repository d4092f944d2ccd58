/*
 * Handles "webShellEvent"/"handle" bridge messages from the web shell and passes them to the
 * IShellEventDelegate supplied at construction. handleMessage first runs isMessageValid, and an
 * invalid message is answered with an InvalidMessage bridge error and goes no further. A valid
 * message is routed by its payload name: the three error names become an AppShellError that
 * processErrorEvent hands to handleShellError, and any other name goes to handleShellEvent with
 * the wrapped event data. In both cases the completion handler is then called with no result and
 * no error.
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
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessageConstants;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;
import com.intuit.intuitappshelllib.webshell.IShellEventDelegate;

import java.util.HashMap;
import java.util.Map;

public class WebShellEventMessageHandler implements IJSMessageHandler {

	private static final String TAG = "WebShellEventMessageHandler";

	/**
	 * Set once by the constructor, which rejects null, so later calls use it without a check.
	 */
	private IShellEventDelegate mDelegate = null;

	public WebShellEventMessageHandler(IShellEventDelegate delegate) {
		if (delegate == null) {
			throw new IllegalArgumentException("IShellEventDelegate must not be null.");
		}

		mDelegate = delegate;
	}

	@Override
	public void handleMessage(ISandbox sandbox, BridgeMessage message, IBridgeResponderCompletionHandler completionHandler) {
		// Validation runs before anything reads the payload, because the lookups below assume a
		// non-null payload with a non-empty name.
		if (!isMessageValid(message)) {
			AppShellError error = new AppShellError("com.intuit.appshell.bridge",
					AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
			// The localized text needs the app context held by ConfigManager; the message is
			// formatted into the short text, and its JSON form is appended to the detail text.
			Context context = ConfigManager.getInstance().getAppContext();
			error.mMessage = context.getString(R.string.unable_to_handle_message, message);
			error.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(message);
			completionHandler.complete(message, null, error);
			return;
		}

		Logger.logDebug(TAG, "In WebShellEventMessageHandler handleMessage");

		String eventName = Utils.nullSafeToString(message.payload.get(BridgeMessageConstants.NAME));
		Object eventDataObj = message.payload.get(BridgeMessageConstants.DATA);
		Map<String, Object> eventData = new HashMap<>();
		// The key is the literal "event_data", not BridgeMessageConstants.EVENT_DATA ("eventData")
		// as the widget handler uses, so receivers of the two handlers see different keys. Web
		// performance data sent as payload "eventData" is passed on under that key.
		eventData.put("event_data", eventDataObj);
		if (message.payload.get(BridgeMessageConstants.EVENT_DATA) != null) {
			eventData.put(BridgeMessageConstants.EVENT_DATA, message.payload.get(BridgeMessageConstants.EVENT_DATA));
		}

		// Error events never reach handleShellEvent; they are reported only through
		// handleShellError.
		if (isErrorMessage(eventName)) {
			processErrorEvent(message);
		} else {
			mDelegate.handleShellEvent(eventName, eventData, message.context);
		}
		
		// Reached for both error and ordinary events, so a validated message gets a success reply;
		// the error given to the delegate is not sent back over the bridge.
		completionHandler.complete(message, null, null);
	}

	/**
	 * Matching is exact and case-sensitive: "loadError" counts, but "Error" does not.
	 */
	private boolean isErrorMessage(String eventName) {
		if ("error".equals(eventName) || "loadError".equals(eventName)
				|| "networkRequestError".equals(eventName)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks run in order, and each failure is logged and stops the check: non-null message,
	 * category "webShellEvent", command "handle", non-null payload, non-empty name. An error name
	 * also needs a non-empty payload "error" string that BridgeUtils.populateMap turns into a map
	 * with a non-empty "message" and "code".
	 */
	@Override
	public boolean isMessageValid(BridgeMessage message) {
		if (message == null) {
			Logger.logError(TAG, "isMessageValid: Message is null");
			return false;
		}

		// Check category
		if (!"webShellEvent".equals(message.category)) {
			Logger.logError(TAG, "isMessageValid: Wrong category");
			return false;
		}

		// Check command
		if (!"handle".equals(message.command)) {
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

			if (errorMap.isEmpty()
					|| TextUtils.isEmpty(Utils.nullSafeToString(errorMap.get(BridgeMessageConstants.MESSAGE)))) {
				Logger.logError(TAG, "isMessageValid: payload-error-message cannot be empty");
				return false;
			}

			if (TextUtils.isEmpty(Utils.nullSafeToString(errorMap.get(BridgeMessageConstants.CODE)))) {
				Logger.logError(TAG, "isMessageValid: payload-error-code cannot be empty");
				return false;
			}

		}

		return true;
	}

	/**
	 * Copies only the stackTrace, message and code entries that are present in the parsed error,
	 * plus the widgetId from the message context when there is one, then picks the error code from
	 * the event name.
	 */
	private void processErrorEvent(BridgeMessage message) {
		Logger.logDebug(TAG, "processErrorEvent: Error : " + message.payload.get(BridgeMessageConstants.ERROR));
		Logger.logDebug(TAG, "processErrorEvent: Context : " + message.context);

		Map<String, Object> errorObject = BridgeUtils.populateMap(Utils.nullSafeToString(message.payload.get(BridgeMessageConstants.ERROR)));
		Map<String, Object> contextMap = new HashMap<>();

		// Populate Stack Trace if present
		if (errorObject.containsKey(BridgeMessageConstants.STACK_TRACE)){
			contextMap.put(BridgeMessageConstants.STACK_TRACE, errorObject.get(BridgeMessageConstants.STACK_TRACE));
		}

		if(errorObject.containsKey(BridgeMessageConstants.MESSAGE)){
			contextMap.put(BridgeMessageConstants.MESSAGE, errorObject.get(BridgeMessageConstants.MESSAGE));
		}

		if(errorObject.containsKey(BridgeMessageConstants.CODE)){
			contextMap.put(BridgeMessageConstants.CODE, errorObject.get(BridgeMessageConstants.CODE));
		}

		// Put in Widget Id too
		if(message.context != null && message.context.containsKey(BridgeMessageConstants.WIDGET_ID)){
			contextMap.put(BridgeMessageConstants.WIDGET_ID,
					message.context.get(BridgeMessageConstants.WIDGET_ID));
		}

		// This is the code for plain "error" events. For example, "networkRequestError" with code
		// string "401" gives UnAuthorizedError, with "500" it gives NetworkRequestError, and
		// "loadError" gives WebShellLoadFailed whatever its code.
		int errorCode = AppShellErrorCodes.AppShellErrorCode.WebShellError.getValue();

		String eventName = Utils.nullSafeToString(message.payload.get(BridgeMessageConstants.NAME));
		if ("loadError".equals(eventName)) {
			errorCode = AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue();
		} else if ("networkRequestError".equals(eventName)) {
			if("401".equals(contextMap.get(BridgeMessageConstants.CODE))){
				errorCode = AppShellErrorCodes.AppShellErrorCode.UnAuthorizedError.getValue();
			} else {
				errorCode = AppShellErrorCodes.AppShellErrorCode.NetworkRequestError.getValue();
			}
		}

		// The text is the map's toString, for example {code=401, message=Expired}, in HashMap
		// entry order.
		AppShellError error = new AppShellError("com.intuit.appshell", errorCode, contextMap.toString());
		mDelegate.handleShellError(error);
	}
}
