/*
 * Adds the Adobe visitor ID to each event under an options entry keyed by the Adobe integration,
 * without changing the caller's event map.
 */
package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.sandbox.ISandbox

open class AdobeIntegrationFilter(var adobeAnalyticsCallback: IAdobeAnalyticsCallback): IAnalyticsFilter {

    override fun evaluateEvent(analyticsData: AnalyticsData, sandbox: ISandbox?): AnalyticsData {

        // Works on a copy, so the input eventData is left untouched; a null eventData stays null
        // and no options are added.
        val event = analyticsData.eventData?.toMutableMap()
        val adobeExtended = mutableMapOf<String, Any>(
            ECS.Field.AdobeAnalytics.marketingCloudVisitorId.value to
                    (adobeAnalyticsCallback.getAdobeVisitorID() ?: ECS.NoValueProvided)
        )
        val options = mutableMapOf<String, Any>(
            ECS.Integration.ADOBE_ANALYTICS.value to adobeExtended
        )

        event?.set(ECS.Field.Extended.options.value, options)
        return AnalyticsData(analyticsData.eventName, event, analyticsData.context)
    }
}
