/*
 * Carrier of an event name, event fields and context map passed between filters.
 */
package com.intuit.intuitappshelllib.analytics

class AnalyticsData(var eventName:String, val eventData: MutableMap<String, Any>?, val context:MutableMap<String, Any>?) {
}
