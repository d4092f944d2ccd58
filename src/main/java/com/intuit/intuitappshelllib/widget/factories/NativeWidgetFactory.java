/*
 * Builds a native widget by reflection and hands it to the callback. It loads the class named in
 * the descriptor's main field, creates it with its no-argument constructor and initializes it with
 * the app context from ConfigManager and the given sandbox. Nothing is thrown to the caller: every
 * failure is logged and reported through onFailure as an unsupported-configuration error.
 */
package com.intuit.intuitappshelllib.widget.factories;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;

public class NativeWidgetFactory {
    private static final String TAG = "NativeWidgetFactory";

    static public void createWidgetFromSpec(WidgetDescriptor widgetDescriptor, ISandbox sandbox, IWidgetCallback callback) {
        try {
            // Class.forName fails if main names no loadable class, newInstance needs an accessible
            // no-argument constructor, and the cast fails if the class does not implement IWidget;
            // each of these lands in the catch below.
            Class wrappedWidgetClass = Class.forName(widgetDescriptor.main);
            IWidget widget = (IWidget) wrappedWidgetClass.newInstance();
            widget.initialize(ConfigManager.getInstance().getAppContext(), sandbox);
            // onSuccess is reached only after initialize has returned without throwing.
            callback.onSuccess(widget);
        } catch (Exception e) {
            Logger.logError(TAG, "Cannot load widget of class " + widgetDescriptor.main + ". Exception: " + e.toString());
            callback.onFailure(new AppShellError("com.intuit.appshell.widget", AppShellErrorCodes.WidgetErrorCode.UnsupportedConfiguration.getValue(), "Cannot load widget of class " + widgetDescriptor.main + ". Exception: " + e.toString() ));
        }
    }
}
