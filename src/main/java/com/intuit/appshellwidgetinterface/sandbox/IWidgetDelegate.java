package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Widget delegate
 */
public interface IWidgetDelegate extends IDelegate {
}
