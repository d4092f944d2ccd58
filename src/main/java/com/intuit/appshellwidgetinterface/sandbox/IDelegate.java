package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Common marker interface for all delegates.
 */
public interface IDelegate {

}
