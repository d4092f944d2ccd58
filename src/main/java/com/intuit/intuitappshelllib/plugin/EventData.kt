/*
 * Wraps an optional list of plugin configurations, which may be null.
 */
package com.intuit.intuitappshelllib.plugin

data class EventData(
    val pluginsConfig: List<PluginConfig>?
)
