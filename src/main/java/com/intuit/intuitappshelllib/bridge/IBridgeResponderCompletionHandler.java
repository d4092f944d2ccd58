package com.intuit.intuitappshelllib.bridge;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

/**
 * Answers a bridge message: resolves the page's promise with the payload, or rejects it when an
 * error is given.
 */
public interface IBridgeResponderCompletionHandler {
    /**
     * Pass the message being answered, so its callbackID picks the promise.
     */
    void complete(BridgeMessage message, Object payload, AppShellError error);
}
