/*
 * Publish URL, API key, account name and app key for events.
 */
package com.intuit.intuitappshelllib.rum

data class AppDPerformanceConfig(
    val publishURL: String, val apiKey: String, val apiAccountName: String, val appKey: String
)
