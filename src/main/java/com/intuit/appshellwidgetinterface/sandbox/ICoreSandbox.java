/*
 * Declares the core set of delegates that a sandbox exposes, as matching getter and setter pairs
 * for analytics, context, authentication, logging and A/B testing.
 */
package com.intuit.appshellwidgetinterface.sandbox;

public interface ICoreSandbox {

    // Getters
    IAnalyticsDelegate getAnalyticsDelegate();
    IContextDelegate getContextDelegate();
    IAuthenticationDelegate getAuthenticationDelegate();
    ILoggingDelegate getLoggingDelegate();
    IABTestingDelegate getABTestingDelegate();

    // Setters
    void setAnalyticsDelegate(IAnalyticsDelegate analyticsDelegate);
    void setContextDelegate(IContextDelegate contextDelegate);
    void setAuthenticationDelegate(IAuthenticationDelegate authenticationDelegate);
    void setLoggingDelegate(ILoggingDelegate loggingDelegate);
    void setABTestingDelegate(IABTestingDelegate abTestingDelegate);

}
