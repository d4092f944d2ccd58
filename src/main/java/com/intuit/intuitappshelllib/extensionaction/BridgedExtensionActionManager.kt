/*
 * Process-wide registry of bridged extension delegates. Registration appends each delegate to a
 * list and indexes it in a map under nameSpace + action for each pair it reports. The message
 * handler dispatches through the map, while getBridgedActions walks the list.
 */
package com.intuit.intuitappshelllib.extensionaction

object BridgedExtensionActionManager {
    /**
     * Keeps registration order. A delegate registered twice appears twice, and each unregister
     * call removes only one occurrence.
     */
    private val listBridgedExtensionDelegate: MutableList<IBridgedExtensionDelegate> = arrayListOf()
    /**
     * A later registration of the same nameSpace + action overwrites the earlier delegate's entry.
     */
    val bridgedExtensionDelegateMap: MutableMap<String, IBridgedExtensionDelegate> = linkedMapOf()

    fun registerBridgedExtensionDelegate(bridgedExtensionDelegate: IBridgedExtensionDelegate) {
        listBridgedExtensionDelegate.add(bridgedExtensionDelegate)
        for (actionsHandled in bridgedExtensionDelegate.actionNamesHandled()) {
            val nameSpace = actionsHandled.nameSpace
            val action = actionsHandled.action
            bridgedExtensionDelegateMap[nameSpace + action] = bridgedExtensionDelegate
        }
    }

    fun unregisterBridgedExtensionDelegate(bridgedExtensionDelegate: IBridgedExtensionDelegate) {
        for (actionsHandled in bridgedExtensionDelegate.actionNamesHandled()) {
            val nameSpace = actionsHandled.nameSpace
            val action = actionsHandled.action
            // Removal only drops the entry while it still points at this delegate, so a later
            // delegate that replaced this one for the same key keeps its entry.
            if (bridgedExtensionDelegateMap[nameSpace + action] === bridgedExtensionDelegate) {
                bridgedExtensionDelegateMap.remove(nameSpace + action)
            }
        }
        listBridgedExtensionDelegate.remove(bridgedExtensionDelegate)
    }

    /**
     * Built from the list rather than the map, so an overwritten pair is still reported and the
     * same pair can appear more than once.
     */
    fun getBridgedActions(): List<ActionsHandled> {
        val actionsHandledList: MutableList<ActionsHandled> = ArrayList()
        for (bridgedExtensionDelegate in listBridgedExtensionDelegate) {
            actionsHandledList.addAll(bridgedExtensionDelegate.actionNamesHandled())
        }
        return actionsHandledList
    }
}
