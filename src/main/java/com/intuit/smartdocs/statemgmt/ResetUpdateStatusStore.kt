/*
 * Action carrying a widget id, dispatched once that widget's state outlives its purge time.
 */
package com.intuit.smartdocs.statemgmt

data class ResetUpdateStatusStore(val widgetId: String)
