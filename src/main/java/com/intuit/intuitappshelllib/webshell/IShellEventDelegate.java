package com.intuit.intuitappshelllib.webshell;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

import java.util.Map;

/**
 * Receives the events and errors the web shell sends through the bridge.
 */
public interface IShellEventDelegate {
    /**
     * data and meta are passed on as the shell sent them.
     */
    void handleShellEvent(String eventName, Map<String, Object> data, Map<String, Object> meta);

    /**
     * Errors come here, not through handleShellEvent.
     */
    void handleShellError(AppShellError error);
}
