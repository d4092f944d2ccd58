/*
 * Builds a React Native widget by wrapping the descriptor in a proxy class found by reflection. A
 * fixed default proxy is used unless the descriptor's Android platform configuration names a
 * custom one. The proxy is created through a constructor that takes the descriptor, initialized
 * with the app context and sandbox, and handed to the callback. A missing platform configuration
 * and any thrown exception both end in onFailure with an unsupported-configuration error.
 */
package com.intuit.intuitappshelllib.widget.factories;

import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.lang.reflect.Constructor;

public class ReactNativeWidgetFactory {
    private static final String TAG = "ReactNativeWidgetFactory";

    static public void createWidgetFromSpec(WidgetDescriptor widgetDescriptor, ISandbox sandbox, IWidgetCallback callback) {
        // Declared outside the try so the catch can log the class name that was actually
        // attempted.
        String wrappedWidgetClassName = "com.intuit.reactnativewidgetproxy.ReactNativeWidget";
        try {
            if (widgetDescriptor.platformConfiguration != null) {
                // A null or empty customWidgetProxy keeps the default; a null android block throws
                // NullPointerException, which the catch turns into a failure.
                if (!TextUtils.isEmpty(widgetDescriptor.platformConfiguration.android.customWidgetProxy)) {
                    wrappedWidgetClassName = widgetDescriptor.platformConfiguration.android.customWidgetProxy;
                }
                Class wrappedWidgetClass = Class.forName(wrappedWidgetClassName);
                // The proxy class must expose a public constructor taking exactly one
                // WidgetDescriptor, otherwise getConstructor throws NoSuchMethodException.
                Constructor<IWidget> constructor = wrappedWidgetClass.getConstructor(WidgetDescriptor.class);
                IWidget widget = constructor.newInstance(widgetDescriptor);
                widget.initialize(ConfigManager.getInstance().getAppContext(), sandbox);
                callback.onSuccess(widget);
            } else {
                callback.onFailure(new AppShellError("com.intuit.appshell.widget", AppShellErrorCodes.WidgetErrorCode.UnsupportedConfiguration.getValue(), "No platform configuration provided for widget: " + widgetDescriptor.id));
            }

        } catch (Exception e) {
            Logger.logError(TAG, "Cannot load ReactNative widget of class " + wrappedWidgetClassName + ". Exception: " + e.toString());
            // The log line names the proxy class that was tried, while the error message passed to
            // the callback names the descriptor's main field.
            callback.onFailure(new AppShellError("com.intuit.appshell.widget", AppShellErrorCodes.WidgetErrorCode.UnsupportedConfiguration.getValue(), "Cannot load ReactNative widget of class " + widgetDescriptor.main + ". Exception: " + e.toString() ));
        }
    }
}
