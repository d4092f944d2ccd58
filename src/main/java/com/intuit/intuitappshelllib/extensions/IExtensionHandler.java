/*
 * Callbacks from ExtensionHandlerManager: the full Extension on add, only the type name on
 * removal.
 */
package com.intuit.intuitappshelllib.extensions;

public interface IExtensionHandler {
    void handleExtensionAdded(Extension extension);
    void handleExtensionRemoved(String extensionType);
}
