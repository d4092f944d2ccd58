/*
 * Fills context fields for an event: org, scope and purpose default to the no-value marker, and
 * platform is set to Android. Widget ID and version are added when the sandbox delegate has widget
 * info. Delegate-supplied org, scope and purpose replace the defaults. The result is then merged
 * into the event's context map, or used as the context when there is none.
 */
package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import timber.log.Timber

class ShellFilter: IAnalyticsFilter {

    companion object {
        internal val TAG = ShellFilter::class.java.simpleName
    }

    override fun evaluateEvent(analyticsData: AnalyticsData, sandbox: ISandbox?): AnalyticsData {
        val eventName = analyticsData.eventName
        val eventData = analyticsData.eventData
        val context = analyticsData.context
        val bigFourMap = mutableMapOf<String, Any>()

        bigFourMap.put(ECS.Field.org.value, ECS.NoValueProvided)
        bigFourMap.put(ECS.Field.scope.value, ECS.NoValueProvided)
        bigFourMap.put(ECS.Field.purpose.value, ECS.NoValueProvided)
        bigFourMap.put(ECS.Field.platform.value, ECS.Platform.android)

        val contextDelegate = sandbox?.contextDelegate

        // Without a delegate, only the three marker defaults and platform are present.
        if (contextDelegate != null) {
            val widgetInfo = contextDelegate.getWidgetInfo()
            if (widgetInfo != null) {
                AnalyticsUtils.safePut(bigFourMap, "widgetId", widgetInfo.widgetId)
                AnalyticsUtils.safePut(bigFourMap, "widgetVersion", widgetInfo.widgetVersion)
            }

            // Only values stored by the callback before this call returns are seen by the merge
            // below.
            contextDelegate.getAdditionalContextInfo(object : ICompletionCallback<Map<String, Any>?> {
                override fun onSuccess(map: Map<String, Any>?) {
                    AnalyticsUtils.safePut(bigFourMap, ECS.Field.org.value, map?.get(ECS.Field.org.value))
                    AnalyticsUtils.safePut(bigFourMap, ECS.Field.scope.value, map?.get(ECS.Field.scope.value))
                    AnalyticsUtils.safePut(bigFourMap, ECS.Field.purpose.value, map?.get(ECS.Field.purpose.value))

                }
                override fun onFailure(error: AppShellError) {
                    Timber.tag(TAG).i("Failure attempting to get Additional Context Info from ContextDelegate: %s", error.toString())
                }

            })
        } else {
            Timber.tag(TAG).i("ContextDelegate null in ShellFilter")
        }

        if (context != null) {
            // Put or update context with values appropriately
            for (key in bigFourMap.keys) {
                if (context.get(key) == null || eventData?.get(key) === ECS.NoValueProvided) {
                    // The context map is updated in place, and a key absent from it is always
                    // added; for example, platform lands as Android when context has no platform
                    // entry.
                    AnalyticsUtils.safePut(context, key, bigFourMap[key])
                }
            }
            // eventData passes through unchanged, and only the context is enriched.
            return AnalyticsData(eventName, eventData, context)
        }

        // With no context map, the defaults map itself becomes the context.
        return AnalyticsData(eventName, eventData, bigFourMap)

    }

}
