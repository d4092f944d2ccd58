/*
 * Filter step that receives an event and optional sandbox and returns the resulting event.
 */
package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.sandbox.ISandbox

interface IAnalyticsFilter {
    fun evaluateEvent(analyticsData: AnalyticsData, sandbox: ISandbox?): AnalyticsData
}
