/*
 * Forwards each widget event to every subscribed listener, in the order they subscribed.
 */
package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

import com.intuit.appshellwidgetinterface.sandbox.IWidgetEventDelegate

class TTUWidgetEventDelegate : IWidgetEventDelegate {

    /**
     * A plain list: a listener subscribed twice receives each event twice, and one unsubscribe
     * removes only one entry.
     */
    private val listeners = mutableListOf<WidgetEventListener>()

    override fun handleEvent(eventName: String?, eventData: Map<String, Any?>?, context: Map<String, Any?>?) {

        listeners.forEach {
            it.onEvent(eventName, eventData, context)
        }
    }

    fun subscribe(listener: WidgetEventListener) {

        listeners.add(listener)
    }

    fun unsubscribe(listener: WidgetEventListener) {

        listeners.remove(listener)
    }
}
