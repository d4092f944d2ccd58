package com.intuit.appshellwidgetinterface.sandbox;

import java.util.Map;

/**
 * Help delegate: shows a help topic for a widget.
 */
public interface IHelpDelegate extends IDelegate {
    /**
     * Returns nothing and takes no callback, so callers learn no outcome.
     */
    void showHelp(Map<String, Object> data, Map<String, Object> context);
}
