/*
 * Creates a web widget asynchronously. It asks the WebSessionManager for a session suited to the
 * descriptor and wraps the descriptor and session in a WebWidgetProxy. It initializes the proxy
 * with ConfigManager's app context and the sandbox, then hands it to the widget callback. A
 * session failure is logged and passed on unchanged.
 */
package com.intuit.intuitappshelllib.widget.factories;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.hydration.WebSession;
import com.intuit.intuitappshelllib.hydration.WebSessionManager;
import com.intuit.intuitappshelllib.widget.WebWidgetProxy;

/**
 * Builds a web widget: a web session for the descriptor (a prepared one when it matches), and the
 * proxy that loads the widget into that session's web shell.
 */
public class WebWidgetFactory {
    private static final String TAG = "WebWidgetFactory";

    static public void createWidgetFromSpec(final IWidgetDescriptor descriptor, WebSessionManager webSessionManager,
                                            final ISandbox sandbox, final IWidgetCallback callback) {
        // The widget callback fires from inside this session callback, so its timing and thread
        // follow those of getWebSession.
        webSessionManager.getWebSession(descriptor, new ICompletionCallback<WebSession>() {
            @Override
            public void onSuccess(WebSession webSession) {
                WebWidgetProxy widget = new WebWidgetProxy(descriptor, webSession);
                // Initialization runs before callback.onSuccess, so the receiver gets a widget
                // already bound to the sandbox.
                widget.initialize(ConfigManager.getInstance().getAppContext(), sandbox);
                callback.onSuccess(widget);
            }

            @Override
            public void onFailure(AppShellError error) {
                Logger.logError(TAG, "Cannot get a web session for " + descriptor + ": " + error);
                callback.onFailure(error);
            }
        });
    }
}
