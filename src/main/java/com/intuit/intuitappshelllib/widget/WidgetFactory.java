/*
 * Turns a widget descriptor into a live widget and reports the result through a callback.
 * createWidget rejects a null descriptor, then hands off to createWidgetFromSpec. That method
 * reads the supported platforms and widget type from the descriptor and delegates to the web,
 * native or React Native factory. The widget that comes back is wrapped in a WidgetProxy before it
 * reaches the caller. fetchWidgetConfig separately asks the AppShell plugin manager for a widget's
 * descriptor and relays its result unchanged.
 */
package com.intuit.intuitappshelllib.widget;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.SupportedPlatform;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetType;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.hydration.WebSessionManager;
import com.intuit.intuitappshelllib.widget.factories.NativeWidgetFactory;
import com.intuit.intuitappshelllib.widget.factories.ReactNativeWidgetFactory;
import com.intuit.intuitappshelllib.widget.factories.WebWidgetFactory;
import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class WidgetFactory {

    /**
     * Log tag for the errors written by createWidgetFromSpec.
     */
    private final String TAG = "WidgetFactory";

    /**
     * The result arrives only through widgetCallback, never as a return value: either a
     * WidgetProxy on success or an AppShellError on failure.
     */
    public void createWidget(
            final IWidgetDescriptor descriptor,
            WebSessionManager webSessionManager,
            ISandbox sandbox,
            final IWidgetCallback widgetCallback) {

        // createWidgetFromSpec does nothing at all for a null descriptor, so this check is what
        // turns that case into an InvalidDescriptor failure.
        if (descriptor == null) {
            widgetCallback.onFailure(
                    new AppShellError(
                            "com.intuit.appshell.widget",
                            AppShellErrorCodes.WidgetErrorCode.InvalidDescriptor.getValue(),
                            "Descriptor was null"
                    )
            );
            return;
        }

        // This inner callback sits between the concrete factory and the caller, so each widget
        // that is built is wrapped in a WidgetProxy, which adds performance timing around its
        // lifecycle calls.
        createWidgetFromSpec(descriptor, webSessionManager, sandbox, new IWidgetCallback() {
            @Override
                        public void onSuccess(IWidget widget) {
                            // The WidgetProxy constructor throws on a null widget, so a null
                            // success is reported here as a generic Error failure instead of being
                            // wrapped.
                            if (widget != null) {
                                widgetCallback.onSuccess(new WidgetProxy(widget));
                        } else {
                            widgetCallback.onFailure(
                                    new AppShellError(
                                            "com.intuit.appshell.widget",
                                            AppShellErrorCodes.WidgetErrorCode.Error.getValue(),
                                            "Unable to create widget from widget descriptor"
                                    )
                            );
                            }
                        }

                        @Override
                        public void onFailure(AppShellError error) {
                            // Factory failures reach the caller with the error unchanged.
                            widgetCallback.onFailure(error);
                        }
                    }
        );
    }

    /**
     * Public entry point for looking up a widget's descriptor by id; the descriptor it yields is
     * what createWidget takes.
     */
    public void fetchWidgetConfig(String widgetId, final IWidgetSpecServiceCallback callback) {
        fetchWidgetConfigFromPluginManager(widgetId, callback);
    }


    private void fetchWidgetConfigFromPluginManager(String widgetId, final IWidgetSpecServiceCallback callback) {
        // The anonymous callback forwards both outcomes from the plugin manager exactly as
        // received.
        AppShell.getInstance().getPluginManager().getWidgetSpecs(widgetId, new IWidgetSpecServiceCallback() {
            @Override
            public void onSuccess(IWidgetDescriptor descriptor) {
                callback.onSuccess(descriptor);
            }

            @Override
            public void onFailure(AppShellError error) {
                callback.onFailure(error);
            }
        });
    }

    private void createWidgetFromSpec(IWidgetDescriptor descriptor, WebSessionManager webSessionManager, ISandbox sandbox, IWidgetCallback callback) {
        if (descriptor != null) {

            // Starts from an empty platform list and the NATIVE type, so a descriptor of any class
            // other than the two checked below ends in the unsupported-platform branch.
            List<SupportedPlatform> supportedPlatforms = new ArrayList<>();
            WidgetType widgetType = WidgetType.NATIVE;   // default

            if (descriptor instanceof WidgetDescriptor) {
                supportedPlatforms = ((WidgetDescriptor)descriptor).supportedPlatforms;
                widgetType = ((WidgetDescriptor)descriptor).widgetType;
            } else if (descriptor instanceof WebWidgetDescriptor) {
                supportedPlatforms = ((WebWidgetDescriptor)descriptor).supportedPlatforms;
                widgetType = ((WebWidgetDescriptor)descriptor).widgetType;
            }

            // Only descriptors whose platform list includes ANDROID are built; a list without it
            // goes to the else branch and fails with UnsupportedConfiguration, with the list in
            // the message.
            if (supportedPlatforms.contains(SupportedPlatform.ANDROID)) {
                switch (widgetType) {
                    case WEB:
                        // Web widgets may be described by a WebWidgetDescriptor, so the descriptor is passed uncast
                        WebWidgetFactory.createWidgetFromSpec(descriptor, webSessionManager, sandbox, callback);
                        break;
                    case NATIVE:
                        // The native and React Native factories take a WidgetDescriptor, so the
                        // descriptor is cast before the call.
                        NativeWidgetFactory.createWidgetFromSpec((WidgetDescriptor)descriptor, sandbox, callback);
                        break;
                    case REACT_NATIVE:
                        ReactNativeWidgetFactory.createWidgetFromSpec((WidgetDescriptor)descriptor, sandbox, callback);
                        break;
                    // Any widget type other than the three handled above is logged and reported as
                    // UnsupportedConfiguration, with the type in the message.
                    default:
                        Logger.logError(TAG, "Unsupported widgetType : com.intuit.appshell.widget" + AppShellErrorCodes.WidgetErrorCode.UnsupportedConfiguration.toString());
                        callback.onFailure(new AppShellError("com.intuit.appshell.widget",
                                AppShellErrorCodes.WidgetErrorCode.UnsupportedConfiguration.getValue(),
                                "Unsupported widgetType: " + widgetType));
                        break;
                }
            } else {
                // The caller is notified first and the error is logged afterwards.
                callback.onFailure(new AppShellError("com.intuit.appshell.widget",
                        AppShellErrorCodes.WidgetErrorCode.UnsupportedConfiguration.getValue(),
                        "Unsupported platform: " + supportedPlatforms.toString()));
                Logger.logError(TAG, "Unsupported platform : com.intuit.appshell.widget" + AppShellErrorCodes.WidgetErrorCode.UnsupportedConfiguration.toString());
            }
        }
    }
}
