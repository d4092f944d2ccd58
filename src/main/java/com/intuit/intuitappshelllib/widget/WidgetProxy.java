/*
 * Wraps another IWidget and forwards each lifecycle call to it, timing each one with the AppShell
 * performance monitor. Each lifecycle method starts a PerfEventName event keyed on the wrapped
 * widget. initialize ends the event right after its direct call. The other lifecycle methods hand
 * the wrapped widget a callback wrapper that relays the outcome to the caller's callback and only
 * then ends the event. load also fills in default initial properties and passes the UI delegate to
 * the sandbox before delegating, while the accessors delegate directly, except getTrackingContext.
 */
package com.intuit.intuitappshelllib.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IErrorCallback;
import com.intuit.appshellwidgetinterface.callbacks.IPreloadWidgetListener;
import com.intuit.appshellwidgetinterface.callbacks.IPrepareToUnloadCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetReleaseCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.IUIDelegate;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.perfmon.PerfEventName;

import java.util.HashMap;
import java.util.Map;

public class WidgetProxy implements IWidget {
    /**
     * The wrapped widget, non-null after construction; it is both the delegate and the key for
     * every performance event started here.
     */
    IWidget mWidget;

    /**
     * Rejecting null here is why WidgetFactory reports a null widget as a failure instead of
     * proxying it.
     */
    public WidgetProxy(IWidget widget) {
        if (widget == null) {
            throw new IllegalArgumentException("Cannot proxy a null IWidget");
        }
        mWidget = widget;
    }

    @Override
    public void initialize(Context context, ISandbox sandbox) {
        // initialize is timed around the direct call, so this event measures only the time until
        // the wrapped call returns.
        AppShell.sPerfMonModuleInstance.start(PerfEventName.widgetLifeCycleInitialize, mWidget);
        mWidget.initialize(context, sandbox);
        AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCycleInitialize, mWidget);
    }

    @Override
    public void load(final AppCompatActivity activity, WidgetLoadInitialProperties initialProperties, IUIDelegate uiDelegate, final ICompletionCallback completionCallback) {
        AppShell.sPerfMonModuleInstance.start(PerfEventName.widgetLifeCycleLoad, mWidget);
        // The event ends inside the wrapper, after the caller's callback runs, so the measured
        // load covers the widget's completion and the caller's handling; a null completionCallback
        // is allowed and then only the event is ended.
        ICompletionCallback completionCallbackWrapper = new ICompletionCallback() {
            @Override
            public void onSuccess(Object data) {
                // Forwards the result to the caller's callback
                if(completionCallback != null) {
                    completionCallback.onSuccess(data);
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCycleLoad, mWidget);
            }

            @Override
            public void onFailure(AppShellError error) {
                // Forwards the error to the caller's callback
                if(completionCallback != null) {
                    completionCallback.onFailure(error);
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCycleLoad, mWidget);
            }
        };

        // A null properties object is replaced so that prepareWidgetProperties always has a map to
        // write into.
        if (initialProperties == null) {
            initialProperties = new WidgetLoadInitialProperties();
        }
        prepareWidgetProperties(initialProperties);
        // The delegate is set on the wrapped widget's sandbox before load starts; if either the
        // sandbox or the delegate is missing, the sandbox is left as it is.
        if(getSandbox() != null && uiDelegate != null) {
            getSandbox().setUIDelegate(uiDelegate);
        }
        // The widget receives the wrapper instead of the caller's callback, so the load event ends
        // when the widget reports back.
        mWidget.load(activity, initialProperties, uiDelegate, completionCallbackWrapper);
    }

    @Override
    public void preload(final IPreloadWidgetListener preloadWidgetListener) {
        AppShell.sPerfMonModuleInstance.start(PerfEventName.widgetLifeCyclePreload, mWidget);
        // Same pattern as load: relay to the listener when one is given, then end the preload
        // event for either outcome.
        IPreloadWidgetListener preloadWidgetListenerWrapper = new IPreloadWidgetListener() {
            @Override
            public void onWidgetPreloaded(IWidget widget) {
                if (preloadWidgetListener != null) {
                    preloadWidgetListener.onWidgetPreloaded(widget);
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCyclePreload, mWidget);
            }

            @Override
            public void onWidgetPreloadError(AppShellError error) {
                if (preloadWidgetListener != null) {
                    preloadWidgetListener.onWidgetPreloadError(error);
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCyclePreload, mWidget);
            }
        };
        mWidget.preload(preloadWidgetListenerWrapper);
    }

    @Override
    public void prepareToUnload( final IPrepareToUnloadCallback prepareToUnloadCallback) {
        AppShell.sPerfMonModuleInstance.start(PerfEventName.widgetLifeCyclePrepareToUnload, mWidget);
        // canUnload is relayed with both arguments unchanged, and the event ends whatever the
        // success flag says.
        IPrepareToUnloadCallback prepareToUnloadCallbackWrapper = new IPrepareToUnloadCallback() {

            @Override
            public void canUnload(boolean success, AppShellError error) {
                if (prepareToUnloadCallback != null) {
                    prepareToUnloadCallback.canUnload(success, error);
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCyclePrepareToUnload, mWidget);
            }
        };
        mWidget.prepareToUnload(prepareToUnloadCallbackWrapper);
    }

    @Override
    public void unload(final IErrorCallback errorCallback) {
        AppShell.sPerfMonModuleInstance.start(PerfEventName.widgetLifeCycleUnload, mWidget);
        // IErrorCallback has only errorOccurred, which is where this wrapper relays to the caller
        // and ends the unload event.
        IErrorCallback errorCallbackWrapper = new IErrorCallback() {
            @Override
            public void errorOccurred(AppShellError error) {
                if (errorCallback != null) {
                    errorCallback.errorOccurred(error);
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCycleUnload, mWidget);
            }
        };
        mWidget.unload(errorCallbackWrapper);
    }

    @Override
    public void release(final IWidgetReleaseCallback widgetReleaseCallback) {
        AppShell.sPerfMonModuleInstance.start(PerfEventName.widgetLifeCycleRelease, mWidget);
        // Both release outcomes are relayed when a callback is given, and each ends the release
        // event afterwards.
        IWidgetReleaseCallback widgetReleaseCallbackWrapper = new IWidgetReleaseCallback() {
            @Override
            public void onSuccess() {
                if(widgetReleaseCallback != null) {
                    widgetReleaseCallback.onSuccess();
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCycleRelease, mWidget);
            }

            @Override
            public void onFailure(AppShellError error) {
                if(widgetReleaseCallback != null) {
                    widgetReleaseCallback.onFailure(error);
                }
                AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLifeCycleRelease, mWidget);
            }
        };
        mWidget.release(widgetReleaseCallbackWrapper);
    }

    /**
     * Returns the wrapped widget's sandbox; load reads it to install the UI delegate.
     */
    @Override
    public ISandbox getSandbox() {
        return mWidget.getSandbox();
    }

    @Override
    public View getView() {
        return mWidget.getView();
    }

    @Override
    public String getWidgetId() {
        return mWidget.getWidgetId();
    }

    @Override
    public String getWidgetVersion() { return mWidget.getWidgetVersion(); }

    /**
     * Returns a new empty map on each call instead of asking the wrapped widget, so changes made
     * to the returned map are not kept.
     */
    @Override
    public Map<String, Object> getTrackingContext() {
        return new HashMap<>();
    }

    /**
     * Error callback that ignores every error it receives.
     */
    class DefaultErrorCallback implements IErrorCallback {
        @Override
        public void errorOccurred(AppShellError error) {
        }
    }

    /**
     * Completion callback that ignores both success and failure.
     */
    class DefaultCompletionCallback implements ICompletionCallback {
        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFailure(AppShellError error) {
        }
    }

    /**
     * Adds supportNativeElements as true only when the key is absent, so a value the caller set,
     * including false, is kept; because the method is protected, a subclass can change these
     * defaults.
     */
    protected void prepareWidgetProperties(WidgetLoadInitialProperties properties) {
        if (!properties.containsKey("supportNativeElements")) {
            properties.put("supportNativeElements", true);
        }
    }

}
