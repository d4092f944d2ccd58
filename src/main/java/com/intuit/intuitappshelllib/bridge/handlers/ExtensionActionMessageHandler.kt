/*
 * Serves bridge messages of the extensionAction category that come from a sandbox. handleMessage
 * first runs isMessageValid, which calls isInvokeActionMessageValid for invokeAction commands, and
 * answers any rejected message with an InvalidMessage error. For invokeAction, it looks up a
 * delegate by namespace plus action in BridgedExtensionActionManager's shared map and passes the
 * delegate's callback result to the completion handler. For getEmbeddedAppInfo, it replies
 * directly. The handler keeps no state apart from its log tag.
 */
package com.intuit.intuitappshelllib.bridge.handlers

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.intuitappshelllib.Logger
import com.intuit.intuitappshelllib.R
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler
import com.intuit.intuitappshelllib.bridge.MessageCategory
import com.intuit.intuitappshelllib.bridge.MessageCommand
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.extensionaction.BridgedAction
import com.intuit.intuitappshelllib.extensionaction.BridgedExtensionActionManager
import com.intuit.intuitappshelllib.util.Utils

class ExtensionActionMessageHandler : IJSMessageHandler {
    val TAG = "ExtensionActionMessageHandler"

    override fun handleMessage(
        sandbox: ISandbox,
        bridgeMessage: BridgeMessage,
        bridgeResponderCompletionHandler: IBridgeResponderCompletionHandler
    ) {
        // The catch below only logs an exception thrown in this block, such as a failed String
        // cast or a null app context reaching !!, so the completion handler is then never called
        // for this message.
        try {
            //Verify bridge message structure.
            if (!isMessageValid(bridgeMessage)) {
                val error = AppShellError(
                    "com.intuit.appshell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.InvalidMessage.value,
                    ""
                )
                // The short message formats the message object into a string resource and the
                // detail appends the message's JSON form. Because of the !!, a missing app context
                // throws and lands in the outer catch.
                val appContext = ConfigManager.getInstance().appContext
                error.mMessage = appContext?.getString(R.string.unable_to_handle_message, bridgeMessage)
                error.mDetailMessage =
                    appContext!!.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage)
                bridgeResponderCompletionHandler.complete(bridgeMessage, null, error)
                return
            }
            Logger.logDebug(TAG, "In " + TAG + " handleMessage")

            // Only invokeAction and getEmbeddedAppInfo pass validation, so these two branches
            // cover every message that reaches this point.
            if (MessageCommand.invokeAction.name == bridgeMessage.command) {
                // Validation already required payload["data"] to be non-null, so this always
                // yields the one-entry map {"data": payload["data"]}.
                val data = mutableMapOf<String, Any?>()
                bridgeMessage.payload["data"]?.let {
                    data["data"] = bridgeMessage.payload["data"]
                }

                // Context is optional: if the payload has no "context" entry, the delegate
                // receives an empty map; otherwise it receives a one-entry map keyed "context".
                val context = mutableMapOf<String, Any?>()
                bridgeMessage.payload["context"]?.let {
                    context["context"] = bridgeMessage.payload["context"]
                }

                // Look up the delegate registered for the namespace and action, and invoke the bridged action.
                if (null != bridgeMessage.payload["nameSpace"] && null != bridgeMessage.payload["action"]) {
                    // The casts throw if either value is not a String, and the outer catch then
                    // takes over.
                    val nameSpace = bridgeMessage.payload["nameSpace"] as String
                    val action = bridgeMessage.payload["action"] as String
                    // The key joins the two strings with no separator, as
                    // BridgedExtensionActionManager stores them: nameSpace "ui" with action "open"
                    // looks up "uiopen".
                    val bridgedExtensionDelegate =
                        BridgedExtensionActionManager.bridgedExtensionDelegateMap[nameSpace + action]
                    // When no delegate is registered, the caller still gets a reply: a
                    // MissingDelegate error whose message is null if there is no app context.
                    if (null == bridgedExtensionDelegate) {
                        Logger.logDebug(
                            TAG,
                            "In " + TAG + " App doesn't have supported bridgedExtensionDelegate for " + nameSpace + " and " + action
                        )
                        val appContext = ConfigManager.getInstance().appContext
                        bridgeResponderCompletionHandler.complete(
                            bridgeMessage,
                            null,
                            AppShellError(
                                "com.intuit.appshell.bridge",
                                AppShellErrorCodes.BridgeErrorCode.MissingDelegate.value,
                                appContext?.getString(R.string.unsupported_bridged_extension_action)
                            )
                        )
                        return
                    }
                    // The reply is sent from whichever callback the delegate invokes, so it may
                    // arrive after this method has returned.
                    bridgedExtensionDelegate.handleBridgedAction(
                        BridgedAction(nameSpace, action, data),
                        context,
                        object : ICompletionCallback<Any> {
                            override fun onSuccess(result: Any?) {
                                Logger.logDebug(
                                    TAG,
                                    "In " + TAG + " handleMessage handleBridgedAction success"
                                )
                                bridgeResponderCompletionHandler.complete(
                                    bridgeMessage,
                                    result,
                                    null
                                )
                            }
                            // A null error is passed on as null, so the reply then carries neither
                            // a result nor an error. A non-null error has both message fields
                            // overwritten with generic strings.
                            override fun onFailure(error: AppShellError?) {
                                Logger.logDebug(
                                    TAG,
                                    "In " + TAG + " handleMessage handleBridgedAction failed"
                                )
                                val appContext = ConfigManager.getInstance().appContext
                                error?.mMessage = appContext?.getString(R.string.error_in_data_exchange)
                                error?.mDetailMessage = appContext!!.getString(R.string.action_error)
                                bridgeResponderCompletionHandler.complete(bridgeMessage, null, error)
                            }
                        })
                }
            }
            // Send embedded app info.
            else if (MessageCommand.getEmbeddedAppInfo.name == bridgeMessage.command) {
                // No payload is read here, because validation accepts getEmbeddedAppInfo without
                // checking one.
                bridgeResponderCompletionHandler.complete(bridgeMessage, Utils.getEmbeddedAppInfo(), null)
            }
        } catch (exception: Exception) {
            Logger.logError(
                TAG,
                "In " + TAG + " handleMessage exception " + exception.fillInStackTrace()
            )
        }
    }

    /**
     * The checks run in order: non-null, extensionAction category, then one of the two supported
     * commands. getEmbeddedAppInfo is accepted at that point and invokeAction goes on to the
     * payload checks. Any exception yields false.
     */
    override fun isMessageValid(bridgeMessage: BridgeMessage?): Boolean {
        try {
            if (null == bridgeMessage) {
                Logger.logError(TAG, "Bridge Message can not be null")
                return false
            }
            if (MessageCategory.extensionAction.name != bridgeMessage.category) {
                Logger.logError(TAG, "wrong message category")
                return false
            }
            if (MessageCommand.getEmbeddedAppInfo.name != bridgeMessage.command && MessageCommand.invokeAction.name != bridgeMessage.command) {
                Logger.logError(TAG, "Wrong command")
                return false
            }
            if (MessageCommand.getEmbeddedAppInfo.name == bridgeMessage.command) {
                Logger.logDebug(TAG, "In " + TAG + " isMessageValid true")
                return true
            }
            return isInvokeActionMessageValid(bridgeMessage)
        } catch (e: Exception) {
            Logger.logError(TAG, "In " + TAG + " isMessageValid exception " + e.fillInStackTrace())
        }
        return false
    }

    /**
     * Requires a non-empty payload whose data, nameSpace and action entries are non-null. The
     * context entry and the value types are not checked here.
     */
    private fun isInvokeActionMessageValid(bridgeMessage: BridgeMessage): Boolean {
        if (null == bridgeMessage.payload || bridgeMessage.payload.isEmpty()) {
            Logger.logError(TAG, "Bridge Message payload can not be null")
            return false
        }
        if (null == bridgeMessage.payload["data"]) {
            Logger.logError(TAG, "Bridge Message payload data can not be null")
            return false
        }
        if (null == bridgeMessage.payload["nameSpace"]) {
            Logger.logError(TAG, "Bridge extension name space can not be null")
            return false
        }
        if (null == bridgeMessage.payload["action"]) {
            Logger.logError(TAG, "Bridge extension action can not be null")
            return false
        }
        Logger.logDebug(TAG, "In " + TAG + " isMessageValid true")
        return true
    }
}
