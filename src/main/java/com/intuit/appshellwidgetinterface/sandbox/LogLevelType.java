/*
 * Severity levels for ILoggingDelegate; ordinals rise from debug to fatal.
 */
package com.intuit.appshellwidgetinterface.sandbox;

public enum LogLevelType {
    debug,
    info,
    warn,
    error,
    fatal
}
