package com.intuit.intuitappshelllib.bridge;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

/**
 * Receives the messages the page sends through the bridge, and the errors they end with.
 */
public interface IBridgeResponder {
    /**
     * Answer each message through the completion handler, which settles the page's promise.
     */
    void handleMessage(BridgeMessage message, IBridgeResponderCompletionHandler completionHandler);

    void handleError(AppShellError error);
}
