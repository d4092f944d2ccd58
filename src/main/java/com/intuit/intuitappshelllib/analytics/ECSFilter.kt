/*
 * Fills standard ECS fields into an event: device ID, sender purpose, widget ID and version, plus
 * org, scope and purpose from the sandbox context delegate. A defaults map starts with every field
 * set to the no-value marker, and delegate values overwrite it. It is then merged into the event's
 * own map, where only missing or marker-valued keys are replaced.
 */
package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.intuitappshelllib.util.Utils
import timber.log.Timber

class ECSFilter: IAnalyticsFilter {
    private val TAG = this.javaClass.simpleName

    override fun evaluateEvent(analyticsData: AnalyticsData, sandbox: ISandbox?): AnalyticsData {
        val eventName = analyticsData.eventName
        val eventData = analyticsData.eventData
        val context = analyticsData.context
        val ecsMap = HashMap<String, Any>()

        val contextDelegate = sandbox?.contextDelegate

        safePut(ecsMap, ECS.Field.ivid.value, Utils.getDeviceId())
        safePut(ecsMap, ECS.Field.eventSenderPurpose.value, ECS.Purpose.prod.name)
        safePut(ecsMap, "widgetId", ECS.NoValueProvided)
        safePut(ecsMap, "widgetVersion", ECS.NoValueProvided)
        safePut(ecsMap, ECS.Field.org.value, ECS.NoValueProvided)
        safePut(ecsMap, ECS.Field.scope.value, ECS.NoValueProvided)
        safePut(ecsMap, ECS.Field.purpose.value, ECS.NoValueProvided)


        // Without a delegate, the widget fields and org, scope and purpose stay as the no-value
        // marker.
        if(contextDelegate != null) {
            if(contextDelegate.getWidgetInfo() != null) {
                safePut(ecsMap, "widgetId", contextDelegate.getWidgetInfo().widgetId)
                safePut(ecsMap, "widgetVersion", contextDelegate.getWidgetInfo().widgetVersion)
            }

            // The merge below reads ecsMap as soon as this call returns, so only values the
            // callback has stored by then reach the event.
            contextDelegate.getAdditionalContextInfo(object : ICompletionCallback<Map<String, Any>?> {
                override fun onSuccess(map: Map<String, Any>?) {
                    safePut(ecsMap, ECS.Field.org.value, map?.get(ECS.Field.org.value))
                    safePut(ecsMap, ECS.Field.scope.value, map?.get(ECS.Field.scope.value))
                    safePut(ecsMap, ECS.Field.purpose.value, map?.get(ECS.Field.purpose.value))
                }

                override fun onFailure(error: AppShellError) {
                    Timber.tag(TAG).i("Failure attempting to get Additional Context Info from ContextDelegate: %s", error.toString())
                }

            })
        } else {
            Timber.tag(TAG).i("ContextDelegate null in ECSFilter")
        }

        // eventData is changed in place. For example, with {org: "a", widgetId: marker} and widget
        // ID "w1", widgetId becomes "w1" while org keeps "a".
        if(eventData != null) {
            for(key in ecsMap.keys){
                if(eventData.get(key) == null || eventData.get(key) === ECS.NoValueProvided) {
                    safePut(eventData, key, ecsMap[key])
                }
            }
            return AnalyticsData(eventName, eventData, context)
        }

        // With no event map, the ECS fields alone become the event data.
        return AnalyticsData(eventName, ecsMap, context)
    }
    /**
     * Stores value, or the no-value marker when value is null, so every key written here ends up
     * present.
     */
    private fun safePut(map: MutableMap<String, Any>, key: String, value: Any?) {
        value?.let {
            map.put(key, it)
        }
        if(value == null) {
            map.put(key, ECS.NoValueProvided)
        }
    }
}
