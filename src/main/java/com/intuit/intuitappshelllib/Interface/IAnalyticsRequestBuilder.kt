/*
 * Callback contract that receives a Segment Analytics.Builder together with a response builder.
 */
package com.intuit.intuitappshelllib.Interface

import com.segment.analytics.Analytics

interface IAnalyticsRequestBuilder{

    fun onComplete(analyticsBuilder:Analytics.Builder, analyticsResponseBuilder: IAnalyticsResponseBuilder)
}
