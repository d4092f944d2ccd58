/*
 * Action targeting a single input prop of a widget by key and value.
 */
package com.intuit.smartdocs.statemgmt

data class UpdateInputProp(val widgetId: String, val key: String, val value: Any)
