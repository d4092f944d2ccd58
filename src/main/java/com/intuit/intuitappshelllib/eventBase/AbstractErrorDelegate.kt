/*
 * Base class for error delegates: subclasses must implement subscriptionExpired, whose
 * AppShellError argument may be null.
 */
package com.intuit.intuitappshelllib.eventBase

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.sandbox.BaseDelegate
import com.intuit.appshellwidgetinterface.sandbox.IErrorDelegate

abstract class AbstractErrorDelegate : BaseDelegate<AbstractErrorDelegate?>(), IErrorDelegate {
    abstract override fun subscriptionExpired(appShellError: AppShellError?)
}
