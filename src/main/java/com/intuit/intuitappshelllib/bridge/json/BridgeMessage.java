package com.intuit.intuitappshelllib.bridge.json;

import java.util.Map;

/**
 * A message from the page: category and command select the handler; callbackID names the page's
 * promise the reply goes to.
 */
public class BridgeMessage {
    public String category;
    public String command;
    public Map<String, Object> context;
    /**
     * Either map may be null when the page leaves it out.
     */
    public Map<String, Object> payload;
    public String callbackID;

    @Override
    public String toString() {
        // Prints the whole context and payload, so a log of it holds whatever data the page sent.
        return "BridgeMessage{category=" + category + ", command=" + command + ", context=" + context
                + ", payload=" + payload + ", callbackID=" + callbackID + "}";
    }
}
