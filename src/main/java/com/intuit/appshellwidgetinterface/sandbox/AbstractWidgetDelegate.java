package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Widget delegate
 */
public abstract class AbstractWidgetDelegate extends BaseDelegate<AbstractWidgetDelegate> implements IWidgetDelegate {
}
