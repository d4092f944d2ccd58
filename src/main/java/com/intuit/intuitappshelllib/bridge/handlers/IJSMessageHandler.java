package com.intuit.intuitappshelllib.bridge.handlers;

import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

/**
 * Implemented once per message category. handleMessage is expected to report its outcome through
 * the completion handler, and isMessageValid decides which messages it accepts.
 */
public interface IJSMessageHandler {

	/**
	 * Handles bridge messages
	 * @param sandbox the sandbox
	 * @param bridgeMessage the bridge message
	 * @param bridgeResponderCompletionHandler the response handler
	 */
	void handleMessage(ISandbox sandbox, BridgeMessage bridgeMessage, IBridgeResponderCompletionHandler bridgeResponderCompletionHandler);

	/**
	 * Checks if the bridge message object is valid
	 * @param bridgeMessage the bridge message
	 * @return true if all the required data elements are present in the bridgeMessage object, false otherwise
	 */
	boolean isMessageValid(BridgeMessage bridgeMessage);
}
