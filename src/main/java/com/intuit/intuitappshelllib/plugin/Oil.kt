package com.intuit.intuitappshelllib.plugin

/**
 * Holds an app id and an API key, either of which may be null.
 */
data class Oil(
    val appId: String?,
    val apiKey: String?
)
