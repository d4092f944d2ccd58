/*
 * Holds an optional Oil settings object, which is null when not supplied.
 */
package com.intuit.intuitappshelllib.plugin

data class LoggingV2(
    val oil: Oil?
)
