/*
 * Supplies the Adobe visitor ID; null becomes the no-value marker downstream.
 */
package com.intuit.intuitappshelllib.analytics

interface IAdobeAnalyticsCallback {
    fun getAdobeVisitorID(): String?
}
