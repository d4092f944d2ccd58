package com.intuit.intuitappshelllib.extensionaction

/**
 * Input module for bridged action
 * @param nameSpace - nameSpace on which bridged action supports
 * @param action    - Action for the name space
 */
class ActionsHandled(val nameSpace: String, var action: String)
