/*
 * Declares what a shell needs from a widget: lifecycle steps, each reporting through its own
 * callback type, plus accessors for the sandbox, root View, id, version and tracking context.
 */
package com.intuit.appshellwidgetinterface.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IErrorCallback;
import com.intuit.appshellwidgetinterface.callbacks.IPreloadWidgetListener;
import com.intuit.appshellwidgetinterface.callbacks.IPrepareToUnloadCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetReleaseCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.IUIDelegate;

import java.util.Map;

/**
 * A widget the shell creates and drives: initialize, (preload,) load, prepareToUnload, unload,
 * release.
 */
public interface IWidget {
    void initialize(Context context, ISandbox sandbox);
    /**
     * Receives the hosting activity, starting properties and a UI delegate, and reports through
     * the generic ICompletionCallback.
     */
    void load(AppCompatActivity activity, WidgetLoadInitialProperties initialProperties, IUIDelegate uiDelegate, ICompletionCallback completionCallback);
    void preload(IPreloadWidgetListener preloadWidgetListener);
    void prepareToUnload(IPrepareToUnloadCallback prepareToUnloadCallback);
    /**
     * Reports through IErrorCallback, where a null error means success.
     */
    void unload(IErrorCallback errorCallback);
    void release(IWidgetReleaseCallback widgetReleaseCallback);
    ISandbox getSandbox();
    View getView();
    String getWidgetId();
    String getWidgetVersion();
    Map<String, Object> getTrackingContext();
}
