/*
 * Settles a pending web promise when the sandbox sends a message in the promise category.
 * handleMessage validates with isMessageValid, then passes the payload's promiseCallbackID and
 * either its result or its reason to WebPromiseHelper, and completes the bridge message without an
 * error; invalid messages are completed with an InvalidMessage error instead.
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
import com.intuit.intuitappshelllib.bridge.WebPromiseHelper;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

public class PromiseMessageHandler implements IJSMessageHandler {

  private final String TAG = "PromiseMessageHandler";

  /**
   * Handles incoming promise message callbacks from sandbox, and resolves or rejects promise
   * from WebPromiseHelper
   * @param sandbox
   * @param bridgeMessage
   * @param bridgeResponderCompletionHandler
   */
  @Override
  public void handleMessage(ISandbox sandbox, BridgeMessage bridgeMessage, IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {
    // No sandbox or delegate is needed here; the sandbox argument is not used.
    if (!isMessageValid(bridgeMessage)) {
        AppShellError error =
                new AppShellError("com.intuit.appshell.bridge",
                        AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue()
                        , "");
        Context context = ConfigManager.getInstance().getAppContext();
        error.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
        error.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage);
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, error);
        return;
    }

    // Only the exact command "resolve" resolves; every other non-empty command, not just "reject",
    // rejects the promise with the payload's reason.
    if (bridgeMessage.command.equals("resolve")) {
      // The promise is looked up by the payload's promiseCallbackID, not by the message's
      // callbackID that isMessageValid checks; a missing result or reason key is passed on as
      // null.
      WebPromiseHelper.resolve(Utils.nullSafeToString(bridgeMessage.payload.get("promiseCallbackID")), bridgeMessage.payload.get("result"));

    } else {
      WebPromiseHelper.reject(Utils.nullSafeToString(bridgeMessage.payload.get("promiseCallbackID")), bridgeMessage.payload.get("reason"));
    }

    bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
  }

  @Override
  public boolean isMessageValid(BridgeMessage message) {
    if (message == null) {
      Logger.logError(TAG, "Bridge Message can not be null");
      return false;
    }

    if (message.payload == null || message.payload.isEmpty()) {
      Logger.logError(TAG, "Bridge Message payload can not be null");
      return false;
    }

    // The category must equal the name of MessageCategory.promise exactly; a null category also
    // fails because equals is called on the enum name.
    if(!MessageCategory.promise.name().equals(message.category)) {
      Logger.logError(TAG, "wrong message category");
      return false;
    }

    // command and callbackID only need to be non-empty; their values are not checked here.
    if (TextUtils.isEmpty(message.command)) {
      Logger.logError(TAG, "command empty");
      return false;
    }

    if (TextUtils.isEmpty(message.callbackID)) {
      Logger.logError(TAG, "callbackID empty");
      return false;
    }


    return true;
  }

}
