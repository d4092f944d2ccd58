/*
 * Builds a three-entry context map for LoggerHelper's additionalInfo, using "NA" for any value not
 * supplied, including missing initial properties.
 */
package com.intuit.smartdocs.helpers

import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties

internal fun otherInfo(
    widgetName: String = "NA",
    widgetId: String = "NA",
    initialProps: WidgetLoadInitialProperties? = null
) = mapOf(
    "Widget" to widgetName,
    "WidgetIdentifier" to widgetId,
    "InitialProps" to (initialProps?.toString() ?: "NA")
)
