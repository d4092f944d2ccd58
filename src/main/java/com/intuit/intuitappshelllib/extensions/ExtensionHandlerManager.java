/*
 * Keeps, for each extension type, a list of IExtensionHandler objects and sends extension data out
 * to them. A newly registered handler is told at once about any data already known, and
 * notifyExtensionHandlers or notifyHandlers later push fresh data to every handler of a type.
 * notifyExtensionsRemoved tells every registered handler that its type went away, but leaves the
 * handlers registered. Each handler call is wrapped in its own try/catch, so one throwing handler
 * doesn't stop the rest. The map is a plain HashMap with no locking.
 */
package com.intuit.intuitappshelllib.extensions;

import com.google.gson.JsonObject;
import com.intuit.intuitappshelllib.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ExtensionHandlerManager {

    /**
     * Keys map to handler lists, and a key is dropped when its list empties, so any key present
     * has at least one handler.
     */
    private final Map<String, List<IExtensionHandler>> mExtensionHandlers = new HashMap<>();
    private static final String TAG = "ExtensionHandlerManager";

    public void registerExtensionHandler(String extension, IExtensionHandler handler, Map<String, List<JsonObject>> extensions) {
        Logger.logDebug(TAG, "Registering IExtensionHandler for '" + extension + "'...");

        if (extension == null|| extension.equals("")) {
            throw new IllegalArgumentException("'extension' must not be null or empty");
        }
        if (handler == null) {
            throw new IllegalArgumentException("'handler' must not be null");
        }

        List<IExtensionHandler> handlers = mExtensionHandlers.get(extension);
        if (handlers == null) {
            Logger.logDebug(TAG, "Creating new list for IExtensionHandler");
            handlers = new ArrayList<>();
        }

        // Duplicates aren't checked: registering the same handler twice for a type adds it twice,
        // and it is then notified twice.
        handlers.add(handler);
        mExtensionHandlers.put(extension, handlers);
        Logger.logDebug(TAG, "Registering IExtensionHandler for '" + extension + "' Done!");

        // This runs whenever the map is non-empty, even if it has no entry for this type. For
        // example, with extensions holding only "a", registering for "b" still notifies the
        // handler with an Extension for "b" whose data is null.
        if (extensions != null && extensions.size() > 0) {
            notifyHandler(handler, new Extension(extension, extensions.get(extension)));
        }
    }

    public void unregisterExtensionHandler(String extension, IExtensionHandler handler) {
        // An unknown type or a handler that isn't registered makes this a no-op.
        if (mExtensionHandlers.containsKey(extension)) {
            List<IExtensionHandler> handlers = mExtensionHandlers.get(extension);
            if (handlers != null) {
                // List.remove drops only the first matching entry, so a handler registered twice
                // stays registered once.
                handlers.remove(handler);
                if (handlers.size() == 0) {
                    mExtensionHandlers.remove(extension);
                }
            }
        }
    }

    private void notifyHandler(IExtensionHandler handler, Extension extension) {
        // Exceptions from the handler are caught and logged here, so registration and the notify
        // loops carry on past a failing handler.
        try {
            Logger.logDebug(TAG, "Notifying handler " + handler + " of extension added " + extension.getType() + "...");
            handler.handleExtensionAdded(extension);
            Logger.logDebug(TAG, "Notifying handler " + handler + " Done!");
        } catch (Exception e) {
            // Catch any exceptions thrown by the handlers
            Logger.logDebug(TAG, "Failed to handle extension");
        }
    }

    public void notifyExtensionHandlers(Map<String, List<JsonObject>> extensions) {
        if (extensions != null) {
            for (Map.Entry<String, List<JsonObject>> entry: extensions.entrySet()) {
                // Each entry is passed to notifyHandlers, which skips types that have no
                // registered handlers.
                notifyHandlers(entry.getKey(), entry.getValue());
            }
        }
    }

    public void notifyHandlers(String extension, List<JsonObject> data) {
        if (!mExtensionHandlers.containsKey(extension)) {
            return;
        }
        List<IExtensionHandler> handlers = mExtensionHandlers.get(extension);
        // Walks a copy of the list, so a handler that registers or unregisters inside its callback
        // doesn't disturb the loop; each handler gets its own Extension built on the same data
        // list.
        for (IExtensionHandler handler: new ArrayList<>(handlers)) {
            notifyHandler(handler, new Extension(extension, data));
        }
    }

    /**
     * The key set and each handler list are copied before being walked, so a handler may register
     * or unregister during this loop.
     */
    public void notifyExtensionsRemoved() {
        for (String extension: new ArrayList<>(mExtensionHandlers.keySet())) {
            // Can be null when a handler earlier in this loop unregistered the last handler for
            // this type.
            List<IExtensionHandler> handlers = mExtensionHandlers.get(extension);
            if (handlers == null) {
                continue;
            }
            for (IExtensionHandler handler: new ArrayList<>(handlers)) {
                try {
                    Logger.logDebug(TAG, "Notifying handler " + handler + " of extension added " + extension + "...");
                    handler.handleExtensionRemoved(extension);
                    Logger.logDebug(TAG, "Notifying handler " + handler + " Done!");
                } catch (Exception e) {
                    // Catch any exceptions thrown by handlers
                    Logger.logDebug(TAG, "Failed to handle extension");
                }
            }
        }
    }
}
