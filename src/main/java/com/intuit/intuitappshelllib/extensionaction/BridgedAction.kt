package com.intuit.intuitappshelllib.extensionaction

/**
 * Input module for action
 * @param nameSpace - nameSpace on which bridged action supports
 * @param action    - Action for the name space
 * @param data      - Action input in a map
 */
class BridgedAction(val nameSpace: String, var action: String, var data: Map<String, Any?>)
