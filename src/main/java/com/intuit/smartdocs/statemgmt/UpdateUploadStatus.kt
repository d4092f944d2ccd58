/*
 * Action carrying a widget id and an untyped upload status.
 */
package com.intuit.smartdocs.statemgmt

data class UpdateUploadStatus(val widgetId: String, val uploadStatus: Any)
