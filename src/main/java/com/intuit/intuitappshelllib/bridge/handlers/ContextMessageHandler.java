/*
 * Answers "context" bridge requests by reading host app, server or realm information from the
 * sandbox's context delegate. Unlike the sibling handlers, handleMessage validates the message
 * before checking for the delegate, so an invalid message is reported as InvalidMessage even when
 * no sandbox is present. Host app and server info are read synchronously and returned as a copied
 * map, or an empty map when the delegate gives null; realm info is fetched through an asynchronous
 * callback and completes later.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles Bridge requests about context. 
 *
 */
public class ContextMessageHandler implements IJSMessageHandler {
	
	private static final String TAG = "ContextMessageHandler";

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void handleMessage(ISandbox sandbox,
														final BridgeMessage bridgeMessage, 
														final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {
		AppShellError appShellError;
		// check for invalid message
		if (!isMessageValid(bridgeMessage)) {
			// The message's toString is appended directly after "Invalid Message" with no
			// separator, and nothing is appended for a null message.
			appShellError = new AppShellError("com.intuit.appshell.bridge",
					AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "Invalid Message"
							+ (bridgeMessage != null ? bridgeMessage.toString() : ""));
			bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
			return;
		}

		// check for null or missing context delegate
		if ((sandbox == null) || (sandbox.getContextDelegate() == null)) {
			appShellError = new AppShellError("com.intuit.appshell.bridge",
					AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(), "Context Delegate not found");
			bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
			return;
		}

		// Commands are compared with the MessageCommand enum names, so matching is exact and
		// case-sensitive.
		if (MessageCommand.getHostAppInfo.name().equals(bridgeMessage.command)) { 
			IContextDelegate.HostAppInfo hostAppInfo = sandbox.getContextDelegate().getHostAppInfo();
			// Copying into a new HashMap hands the responder a map separate from the one toMap
			// returned; a null info object becomes an empty map rather than an error.
			Map<String,Object> data = (hostAppInfo == null) ? new HashMap()
					: new HashMap<String,Object>(hostAppInfo.toMap());
			bridgeResponderCompletionHandler.complete(bridgeMessage, data, null);

		} else if (MessageCommand.getServerInfo.name().equals(bridgeMessage.command)) {
			IContextDelegate.ServerInfo serverInfo = sandbox.getContextDelegate().getServerInfo();
			Map<String,Object> data = (serverInfo == null) ? new HashMap()
					: new HashMap<String,Object>(serverInfo.toMap());
			bridgeResponderCompletionHandler.complete(bridgeMessage, data, null);

		} else if (MessageCommand.getRealmInfo.name().equals(bridgeMessage.command)) {
			//asynchronous call to iContextDelegate's getRealmInfo
			sandbox.getContextDelegate().getRealmInfoAsync(
					new ICompletionCallback<IContextDelegate.RealmInfo>() {
						@Override
						public void onSuccess(IContextDelegate.RealmInfo result) {
							if (result == null) {
								// A null realm is reported as an error in the
								// "com.intuit.appshell" domain with the AppShellErrorCode
								// MissingDelegate value, with an empty map as data.
								AppShellError appShellError = new AppShellError(
										"com.intuit.appshell", AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(),"No realm info returned from IContextDelegate.");
									bridgeResponderCompletionHandler.complete(bridgeMessage, new HashMap(), appShellError);
								return;
							}
							bridgeResponderCompletionHandler.complete(bridgeMessage, result.toMap(),null);
						}

						@Override
						public void onFailure(AppShellError appShellError) {
							// The delegate's error is passed on unchanged, with an empty map as
							// data.
							bridgeResponderCompletionHandler.complete(bridgeMessage, new HashMap(), appShellError);
						}
					});

		} else {
			// Answers a command outside the three handled above with a widget-domain error and an
			// empty map.
			Context context = ConfigManager.getInstance().getAppContext();
			appShellError = new AppShellError("com.intuit.appshell.widget",
					AppShellErrorCodes.WidgetErrorCode.Error.getValue(), context.getString(R.string.unable_to_handle_message,
					bridgeMessage));
			bridgeResponderCompletionHandler.complete(bridgeMessage, new HashMap(), appShellError);
		}
	}

	/**
	 * Requires the context category. Only getHostAppInfo, getServerInfo and getRealmInfo are
	 * accepted as commands.
	 */
	@Override
	public boolean isMessageValid(BridgeMessage bridgeMessage) {
		if (bridgeMessage == null) {
			Logger.logError(TAG, "Bridge Message can not be null");
			return false;
		}
		if (!MessageCategory.context.name().equals(bridgeMessage.category)) {
			Logger.logError(TAG, "wrong message category");
			return false;
		}

		if (MessageCommand.getHostAppInfo.name().equals(bridgeMessage.command)||
				MessageCommand.getServerInfo.name().equals(bridgeMessage.command) ||
				MessageCommand.getRealmInfo.name().equals(bridgeMessage.command)) {
			return true;
		}
		Logger.logError(TAG, "Wrong command");
		return false;
	}
}
