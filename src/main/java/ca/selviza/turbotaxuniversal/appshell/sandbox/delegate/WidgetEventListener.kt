/*
 * Receives widget events forwarded by TTUWidgetEventDelegate; any of the three arguments may be
 * null.
 */
package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

interface WidgetEventListener {

    fun onEvent(eventName: String?, eventData: Map<String, Any?>?, context: Map<String, Any?>?)
}
