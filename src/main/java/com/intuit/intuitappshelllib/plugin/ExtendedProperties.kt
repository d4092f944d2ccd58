/*
 * Holds an optional LoggingV2 settings object, which is null when absent.
 */
package com.intuit.intuitappshelllib.plugin

data class ExtendedProperties(
    val loggingV2: LoggingV2?
)
