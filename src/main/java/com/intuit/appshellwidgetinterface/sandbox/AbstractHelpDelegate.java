/*
 * Binds the help delegate interface to BaseDelegate; subclasses supply showHelp from data and
 * context.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import java.util.Map;

/**
 * Help delegate
 */
public abstract class AbstractHelpDelegate extends BaseDelegate<AbstractHelpDelegate> implements IHelpDelegate {
    @Override
    public abstract void showHelp(Map<String, Object> data, Map<String, Object> context);
}
