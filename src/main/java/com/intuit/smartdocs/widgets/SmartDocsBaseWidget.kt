/*
 * Common base for SmartDocs widget fragments. On creation it reads the widget's input props from
 * the fragment arguments, points the logging, analytics and performance helpers at the sandbox's
 * delegates, and stores the props in SmartDocsStore under the widget id. It registers the
 * subclass's alias as a log destination, which onDestroyView unregisters. It copies the sandbox's
 * authentication delegate into a companion field shared by every widget instance and refreshes it
 * on each resume.
 */
package com.intuit.smartdocs.widgets

import android.os.Bundle
import com.intuit.appshellwidgetinterface.sandbox.IAuthenticationDelegate
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties
import com.intuit.intuitappshelllib.BaseView.AppShellBaseFragment
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.PerformanceHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.statemgmt.SetInputProps
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.statemgmt.UpdateInputProp

/**
 * Base class that SmartDocs widgets extend.
 */
abstract class SmartDocsBaseWidget : AppShellBaseFragment() {
    /**
     * Empty until onCreate fills it from the props; later dispatches and log entries use it as the
     * widget's key.
     */
    var widgetIdKey: String = ""

    /**
     * Common setup for every widget. In it, we
     * 1. Set the logging, analytics and performance delegates
     * 2. Save widget props
     * 3. Register widget for logs
     * 4. Log widget created
     * 5. Save the authentication delegate, or log an error if it is missing
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val widgetProps = (arguments?.get("inputProps") as WidgetLoadInitialProperties?)
        // Expects the props to carry a String under "widgetId".
        widgetIdKey = widgetProps?.get("widgetId") as String

        // init widget delegates
        LoggerHelper.setDelegate(sandbox?.loggingDelegate)
        // The helpers get their delegates before the first LoggerHelper call below, so "Widget
        // created" goes through the sandbox's logger.
        AnalyticsHelper.setDelegate(sandbox?.analyticsDelegate)
        PerformanceHelper.setDelegate(sandbox?.performanceDelegate)


        // Stores the whole prop map first, so the single-entry UpdateInputProp below lands in this
        // widget's props.
        SmartDocsStore.dispatch(
            SetInputProps(
                widgetId = widgetIdKey,
                inputProps = widgetProps as Map<String, Any>
            )
        )

        (sandbox?.widgetEventDelegate)?.let {
            // Runs only when the sandbox supplies an event delegate.
            SmartDocsStore.dispatch(
                UpdateInputProp(
                    widgetIdKey,
                    "SANDBOX_EVENT_DELEGATE",
                    it
                )
            )
        }

        // Paired with the unregister call in onDestroyView, which uses the same alias.
        sandbox?.loggingDelegate?.registerWidgetDestinationAlias(
            widgetAlias(),
            "Intuit.fdp.docmgmt.smartdocsmobile"
        )
        LoggerHelper.logInfo("Widget created", otherInfo(javaClass.name, widgetIdKey, widgetProps))

        // The companion field is shared, so whichever widget was created or resumed last sets the
        // delegate for all widgets.
        if(sandbox?.authenticationDelegate != null){
            authenticationDelegate = sandbox?.authenticationDelegate
        }else{
            LoggerHelper.logError(
                "Authenticate delegate not set in widget",
                otherInfo(javaClass.name, widgetIdKey)
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        LoggerHelper.logInfo("Widget unloaded", otherInfo(javaClass.name, widgetIdKey))
        sandbox?.loggingDelegate?.unregisterWidgetDestinationAlias(widgetAlias())
    }

    /**
     * Should return the same value on every call, because registration and unregistration both use
     * it.
     */
    internal abstract fun widgetAlias(): String

    // Refresh authenticationDelegate from the sandbox
    override fun onResume() {
        super.onResume()
        // A null sandbox delegate leaves the previously stored one in place.
        if(sandbox?.authenticationDelegate != null ){
            authenticationDelegate = sandbox?.authenticationDelegate
        }
    }


    companion object {
        var authenticationDelegate: IAuthenticationDelegate? = null
    }
}
