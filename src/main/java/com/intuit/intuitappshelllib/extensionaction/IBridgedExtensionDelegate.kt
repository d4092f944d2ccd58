package com.intuit.intuitappshelllib.extensionaction

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

/**
 * Host app handler of bridged extension actions: names the namespace/action pairs it handles and
 * handles them.
 */
interface IBridgedExtensionDelegate {
    fun actionNamesHandled(): List<ActionsHandled>

    /**
     * Reports the outcome through callback rather than a return value, so the handler may finish
     * later.
     */
    fun handleBridgedAction(bridgedAction: BridgedAction, context: MutableMap<String, Any?>, callback: ICompletionCallback<Any>)
}
