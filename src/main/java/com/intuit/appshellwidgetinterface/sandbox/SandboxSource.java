package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Who built a sandbox: the host app, a widget, or the shell itself.
 */
public enum SandboxSource {
    /**
     * No value field: name() gives the text, e.g. "APP".
     */
    APP,
    WIDGET,
    SHELL
}
