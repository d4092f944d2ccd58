/*
 * Extends the core sandbox with delegates for app data, UI, errors, performance, widget events,
 * actions, widgets and help, plus the sandbox source, each as a getter and setter pair.
 */
package com.intuit.appshellwidgetinterface.sandbox;

public interface ISandbox extends ICoreSandbox {

    // Getters
    IAppDataDelegate getAppDataDelegate();
    SandboxSource getSource();
    IUIDelegate getUIDelegate();
    IErrorDelegate getErrorDelegate();
    /**
     * This returns the IPerformanceDelegate through which a widget creates, ends and looks up
     * customer interactions and sends metrics.
     */
    IPerformanceDelegate getPerformanceDelegate();
    IWidgetEventDelegate getWidgetEventDelegate();
    IActionDelegate getActionDelegate();
    IWidgetDelegate getWidgetDelegate();
    IHelpDelegate getHelpDelegate();

    // Setters
    void setAppDataDelegate(IAppDataDelegate appDataDelegate);
    void setSource(SandboxSource source);
    void setUIDelegate(IUIDelegate uiDelegate);
    void setErrorDelegate(IErrorDelegate errorDelegate);
    void setPerformanceDelegate(IPerformanceDelegate performanceDelegate);
    void setWidgetEventDelegate(IWidgetEventDelegate widgetEventDelegate);
    void setActionDelegate(IActionDelegate actionDelegate);
    void setWidgetDelegate(IWidgetDelegate widgetDelegate);
    void setHelpDelegate(IHelpDelegate helpDelegate);

}
