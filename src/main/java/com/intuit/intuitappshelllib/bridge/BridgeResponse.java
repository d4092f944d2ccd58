package com.intuit.intuitappshelllib.bridge;

/**
 * Reply to a bridge message, given to MobileShell.completePromise: verb is "resolve" or "reject".
 */
public class BridgeResponse {
    /**
     * Must equal the callbackID of the message being answered.
     */
    public String callbackID;
    public String verb;
    public Object payload;
}
