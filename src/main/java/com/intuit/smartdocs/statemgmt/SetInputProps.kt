/*
 * Action pairing a widget id with a whole map of input props.
 */
package com.intuit.smartdocs.statemgmt

data class SetInputProps(val widgetId: String, val inputProps: Map<String, Any>)
