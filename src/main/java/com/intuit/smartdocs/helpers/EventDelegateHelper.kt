/*
 * Forwards a SmartDocs event to the host's widget event delegate. The delegate is stored in the
 * widget's input props under SANDBOX_EVENT_DELEGATE. If the widget has no stored state or no
 * delegate, the event is dropped without notice.
 */
package com.intuit.smartdocs.helpers

import com.intuit.appshellwidgetinterface.sandbox.IWidgetEventDelegate
import com.intuit.fdp.android.documentservice.utils.DocumentState
import com.intuit.fdp.android.documentservice.utils.SmartDocsEvents
import com.intuit.smartdocs.statemgmt.SmartDocsStore

fun submitEventCallback(
    widgetId: String,
    widgetName: String,
    event: SmartDocsEvents,
    documentStateList: List<DocumentState>
) {
    val delegate = SmartDocsStore.state(widgetId)?.inputProps?.get("SANDBOX_EVENT_DELEGATE") as IWidgetEventDelegate?
    delegate?.handleEvent(
        event.name,
        mapOf("StateList" to documentStateList),
        mapOf("Widget" to widgetName)
    )
}
