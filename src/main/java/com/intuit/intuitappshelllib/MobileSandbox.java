package com.intuit.intuitappshelllib;

import com.intuit.appshellwidgetinterface.sandbox.AbstractABTestingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractActionDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAnalyticsDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAppDataDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAuthenticationDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractHelpDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractLoggingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractPerformanceDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractUIDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractWidgetDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractWidgetEventDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IABTestingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IActionDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IAnalyticsDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IAppDataDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IAuthenticationDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IErrorDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IHelpDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IPerformanceDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.IUIDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IWidgetDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IWidgetEventDelegate;
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource;
import com.intuit.intuitappshelllib.eventBase.AbstractErrorDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultActionDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultAppDataDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultAuthenticationDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultContextDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultErrorDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultHelpDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultUIDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultWidgetDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultWidgetEventDelegate;

/**
 * Sandbox class
 */
class MobileSandbox implements ISandbox {
    /**
     * Holds one delegate of each kind. Setters reject null and the constructor installs defaults
     * for all of them except the AB testing delegate, which stays null until it is set.
     */
    protected IAnalyticsDelegate     mAnalyticsDelegate;
    protected IActionDelegate        mActionDelegate;
    protected IAuthenticationDelegate        mAuthenticationDelegate;
    protected IContextDelegate       mContextDelegate;
    protected IWidgetDelegate        mWidgetDelegate;
    protected ILoggingDelegate       mLoggingDelegate;
    protected IAppDataDelegate       mAppDataDelegate;
    protected IHelpDelegate          mHelpDelegate;
    protected IUIDelegate            mUIDelegate;
    protected IPerformanceDelegate   mPerformanceDelegate;
    protected IErrorDelegate         mErrorDelegate;
    protected IWidgetEventDelegate   mWidgetEventDelegate;
    private IABTestingDelegate abTestingDelegate;
    /**
     * Starts as SHELL. Unlike the delegates, setSource accepts null.
     */
    protected SandboxSource mSource = SandboxSource.SHELL;

    public MobileSandbox() {
        // Defaults go through the setters so that any Abstract* default is cloned and bound to
        // this sandbox.
        setWidgetDelegate(new DefaultWidgetDelegate());

        setAnalyticsDelegate(new DefaultAnalyticsDelegate());
        setAuthenticationDelegate(new DefaultAuthenticationDelegate());
        setContextDelegate(new DefaultContextDelegate());
        setActionDelegate(new DefaultActionDelegate());
        setContextDelegate(new DefaultContextDelegate());
        setLoggingDelegate(new DefaultLoggingDelegate());
        setAppDataDelegate(new DefaultAppDataDelegate());
        setHelpDelegate(new DefaultHelpDelegate());
        setUIDelegate(new DefaultUIDelegate());
        setPerformanceDelegate(new DefaultPerformanceDelegate());
        setWidgetEventDelegate(new DefaultWidgetEventDelegate());
        setErrorDelegate(new DefaultErrorDelegate());
    }

    public MobileSandbox(ISandbox sandbox) {
        // Defaults are built first, so any delegate the given sandbox lacks keeps its default. A
        // null sandbox is rejected only after the defaults exist.
        this();

        if (sandbox == null) {
            throw new IllegalArgumentException("Unable to init an MobileSandbox instance with a null sandbox");
        } else {
            merge(sandbox);
        }
    }

    @Override
    public IAnalyticsDelegate getAnalyticsDelegate() {
        return mAnalyticsDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setAnalyticsDelegate(IAnalyticsDelegate analyticsDelegate) {
        throwExceptionForNullDelegates(analyticsDelegate);

        // Only Abstract* delegates are cloned and bound to this sandbox. Any other implementation
        // is stored as the same instance and never gets a sandbox reference from here.
        if (analyticsDelegate instanceof AbstractAnalyticsDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mAnalyticsDelegate = ((AbstractAnalyticsDelegate)analyticsDelegate).clone().setSandbox(this);
        } else {
            mAnalyticsDelegate = analyticsDelegate;
        }
    }

    @Override
    public ILoggingDelegate getLoggingDelegate() {
        return mLoggingDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setLoggingDelegate(ILoggingDelegate loggingDelegate) {
        throwExceptionForNullDelegates(loggingDelegate);

        if (loggingDelegate instanceof AbstractLoggingDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mLoggingDelegate = ((AbstractLoggingDelegate)loggingDelegate).clone().setSandbox(this);
        } else {
            mLoggingDelegate = loggingDelegate;
        }
    }

    @Override
    public IWidgetEventDelegate getWidgetEventDelegate() {
        return mWidgetEventDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setWidgetEventDelegate(IWidgetEventDelegate widgetEventDelegate) {
        throwExceptionForNullDelegates(widgetEventDelegate);

        if (widgetEventDelegate instanceof AbstractWidgetEventDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mWidgetEventDelegate = ((AbstractWidgetEventDelegate)widgetEventDelegate).clone().setSandbox(this);
        } else {
            mWidgetEventDelegate = widgetEventDelegate;
        }
    }

    @Override
    public IActionDelegate getActionDelegate() {
        return mActionDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setActionDelegate(IActionDelegate actionDelegate) {
        throwExceptionForNullDelegates(actionDelegate);

        if (actionDelegate instanceof AbstractActionDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mActionDelegate = ((AbstractActionDelegate)actionDelegate).clone().setSandbox(this);
        } else {
            mActionDelegate = actionDelegate;
        }
    }

    @Override
    public IUIDelegate getUIDelegate() {
        return mUIDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setUIDelegate(IUIDelegate UIDelegate) {
        throwExceptionForNullDelegates(UIDelegate);

        if (UIDelegate instanceof AbstractUIDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mUIDelegate = ((AbstractUIDelegate)UIDelegate).clone().setSandbox(this);
        } else {
            mUIDelegate = UIDelegate;
        }
    }

    @Override
    public IHelpDelegate getHelpDelegate() {
        return mHelpDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setHelpDelegate(IHelpDelegate helpDelegate) {
        throwExceptionForNullDelegates(helpDelegate);

        if (helpDelegate instanceof AbstractHelpDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mHelpDelegate = ((AbstractHelpDelegate)helpDelegate).clone().setSandbox(this);
        } else {
            mHelpDelegate = helpDelegate;
        }
    }

    @Override
    public IAppDataDelegate getAppDataDelegate() {
        return mAppDataDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setAppDataDelegate(IAppDataDelegate appDataDelegate) {
        throwExceptionForNullDelegates(appDataDelegate);

        if (appDataDelegate instanceof AbstractAppDataDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mAppDataDelegate = ((AbstractAppDataDelegate)appDataDelegate).clone().setSandbox(this);
        } else {
            mAppDataDelegate = appDataDelegate;
        }
    }

    @Override
    public IAuthenticationDelegate getAuthenticationDelegate() {
        return mAuthenticationDelegate;
    }

    @Override
    public void setAuthenticationDelegate(IAuthenticationDelegate authenticationDelegate) {
        throwExceptionForNullDelegates(authenticationDelegate);

        if (authenticationDelegate instanceof AbstractAuthenticationDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mAuthenticationDelegate = ((AbstractAuthenticationDelegate)authenticationDelegate).clone()
                    .setSandbox(this);
        } else {
            mAuthenticationDelegate = authenticationDelegate;
        }
    }

    @Override
    public IPerformanceDelegate getPerformanceDelegate() {
        return mPerformanceDelegate;
    }

    @Override
    public void setPerformanceDelegate(IPerformanceDelegate performanceDelegate) {
        throwExceptionForNullDelegates(performanceDelegate);

        if (performanceDelegate instanceof AbstractPerformanceDelegate) {
            // This clones and binds the same way as the other Abstract* setters.
            mPerformanceDelegate = ((AbstractPerformanceDelegate)performanceDelegate).clone().setSandbox(this);
        } else {
            mPerformanceDelegate = performanceDelegate;
        }
    }

    @Override
    public IErrorDelegate getErrorDelegate() {
        return mErrorDelegate;
    }

    @Override
    public void setErrorDelegate(IErrorDelegate errorDelegate) {
        throwExceptionForNullDelegates(errorDelegate);

        if (errorDelegate instanceof AbstractErrorDelegate) {
            // AbstractErrorDelegate comes from this library's eventBase package, unlike the other
            // abstract delegates.
            mErrorDelegate = ((AbstractErrorDelegate)errorDelegate).clone().setSandbox(this);
        } else {
            mErrorDelegate = errorDelegate;
        }
    }

    @Override
    public SandboxSource getSource() {
        return mSource;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void setSource(SandboxSource source) {
        // There is no null check, unlike the delegate setters.
        this.mSource = source;
    }

    @Override
    public IWidgetDelegate getWidgetDelegate() {
        return mWidgetDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setWidgetDelegate(IWidgetDelegate widgetDelegate) {
        throwExceptionForNullDelegates(widgetDelegate);

        if (widgetDelegate instanceof AbstractWidgetDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mWidgetDelegate = ((AbstractWidgetDelegate)widgetDelegate).clone().setSandbox(this);
        } else {
            mWidgetDelegate = widgetDelegate;
        }
    }

    @Override
    public IContextDelegate getContextDelegate() {
        return mContextDelegate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setContextDelegate(IContextDelegate contextDelegate) {
        throwExceptionForNullDelegates(contextDelegate);
        if (contextDelegate instanceof AbstractContextDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            mContextDelegate = ((AbstractContextDelegate)contextDelegate).clone().setSandbox(this);
        } else {
            mContextDelegate = contextDelegate;
        }
    }

    @Override
    public IABTestingDelegate getABTestingDelegate() {
        return abTestingDelegate;
    }

    @Override
    public void setABTestingDelegate(IABTestingDelegate abTestingDelegate) {
        throwExceptionForNullDelegates(abTestingDelegate);
        if (abTestingDelegate instanceof AbstractABTestingDelegate) {
            /*
                Make a copy of the delegate being provided just to be sure that the delegate being passed in is not being used
                with another sandbox instance.
             */
            this.abTestingDelegate = ((AbstractABTestingDelegate)abTestingDelegate).clone()
                    .setSandbox(this);
        } else
            this.abTestingDelegate = abTestingDelegate;

    }

    /**
     * Only non-null delegates of the given sandbox replace the current ones. Null getters leave
     * the existing delegate in place.
     */
    public void merge(ISandbox sandbox) {
        // This direct assignment is followed at once by the setter, so the action delegate ends up
        // cloned and bound when it is an Abstract* delegate.
        mActionDelegate = sandbox.getActionDelegate() != null ? sandbox.getActionDelegate() : mActionDelegate;
        if (sandbox.getActionDelegate()!= null)
            setActionDelegate(sandbox.getActionDelegate());
        if (sandbox.getAnalyticsDelegate() != null)
            setAnalyticsDelegate(sandbox.getAnalyticsDelegate());
        if (sandbox.getAuthenticationDelegate()!= null)
            setAuthenticationDelegate(sandbox.getAuthenticationDelegate());
        if (sandbox.getContextDelegate()!= null)
            setContextDelegate(sandbox.getContextDelegate());
        if (sandbox.getLoggingDelegate() != null)
            setLoggingDelegate(sandbox.getLoggingDelegate());
        if (sandbox.getAppDataDelegate() != null)
            setAppDataDelegate(sandbox.getAppDataDelegate());
        if (sandbox.getHelpDelegate()!= null)
            setHelpDelegate(sandbox.getHelpDelegate());
        if (sandbox.getUIDelegate() != null)
            setUIDelegate(sandbox.getUIDelegate());
        // Error is assigned directly here, then passed through setErrorDelegate below, so it ends
        // up cloned and bound.
        mErrorDelegate = sandbox.getErrorDelegate() != null ? sandbox.getErrorDelegate() : mErrorDelegate;
        if (sandbox.getPerformanceDelegate() != null)
            setPerformanceDelegate(sandbox.getPerformanceDelegate());
        if (sandbox.getWidgetEventDelegate()!= null)
            setWidgetEventDelegate(sandbox.getWidgetEventDelegate());
        if (sandbox.getErrorDelegate()!= null)
            setErrorDelegate(sandbox.getErrorDelegate());
        // AB testing goes through the setter, so it is cloned and bound when it is an Abstract* delegate.
        if (sandbox.getABTestingDelegate() != null)
            setABTestingDelegate(sandbox.getABTestingDelegate());
    }

    /**
     * This is the shared guard behind every delegate setter's non-null rule.
     */
    private void throwExceptionForNullDelegates(IDelegate delegate) {
        if (delegate == null)
            throw new IllegalArgumentException("A delegate can only be set to a non-null value");
    }
}
