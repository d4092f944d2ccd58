/*
 * Lets callers drive a web-based widget through preload, load, prepare-to-unload, unload and
 * release by handing each step to the session's shell proxy. Each lifecycle call first checks the
 * requested step against a state machine built from getValidTransitions and moves to an
 * in-progress state. It then calls the shell proxy and sets the final state in that call's
 * callback, or rolls back on failure. Each lifecycle call starts a named performance timer and
 * ends it on each exit path, adding any error fields to the published metrics. The sandbox from
 * initialize is pushed to the shell proxy before each bridge call, and load with a UI delegate
 * dereferences it, so initialize is expected to run first.
 */
package com.intuit.intuitappshelllib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IErrorCallback;
import com.intuit.appshellwidgetinterface.callbacks.IPreloadWidgetListener;
import com.intuit.appshellwidgetinterface.callbacks.IPrepareToUnloadCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetReleaseCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.IUIDelegate;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.bridge.IPromiseCallback;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.WebPromiseHelper;
import com.intuit.intuitappshelllib.bridge.handlers.UIMessageHandler;
import com.intuit.intuitappshelllib.hydration.WebSession;
import com.intuit.intuitappshelllib.webshell.WebShellProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebWidgetProxy implements IWidget, WidgetElement.WidgetElementActionDelegate {
    private final String TAG = "WebWidget";
    private final IWidgetDescriptor mDescriptor;
    /**
     * Set by initialize and null until then; it is pushed to the shell proxy before each bridge
     * call and passed to metric publishing.
     */
    private ISandbox mSandbox;
    private final WebSession mWebSession;
    private final WidgetStateMachine stateMachine;
    /**
     * Metric fields naming the web and hydration configuration, used as the base of every
     * published timer; it stays an empty map when the session or any of those configs is missing.
     */
    private Map<String, String> infoMap = new HashMap<>();

    public WebWidgetProxy(IWidgetDescriptor descriptor, WebSession session) {
        mDescriptor = descriptor;
        mWebSession = session;

        // Each getter in the chain is checked, so a partial session leaves the metric info empty
        // instead of dereferencing null.
        if (mWebSession != null && mWebSession.getConfig() != null && mWebSession.getConfig().getWebConfig() != null
                && mWebSession.getHydrationConfig() != null) {
            infoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(mWebSession.getConfig()
                    .getWebConfig(), mWebSession.getHydrationConfig());
        }

        // Every proxy starts in INITIALIZED, and its transition table is fixed for its lifetime.
        stateMachine = new WidgetStateMachine(getValidTransitions(), WidgetStateMachine.INITIALIZED);
    }

    @Override
    public void initialize(Context context, ISandbox sandbox) {
        mSandbox = sandbox;
    }

    @Override
    public void load(AppCompatActivity container, WidgetLoadInitialProperties loadInitialProperties,
                     IUIDelegate uiDelegate, ICompletionCallback completionCallback) {
        // Each exit path below ends a timer with this same name and callback object.
        startPerformanceTimer("WebWidgetLoad", completionCallback);
        Logger.logDebug(TAG, "load : called");
        // Captured before any transition so that a failed load can restore it; for example, a load
        // from PRELOADED that fails goes from LOADING back to PRELOADED, one of the rollback edges
        // in getValidTransitions.
        final int previousState = stateMachine != null ? stateMachine.getCurrentState() : WidgetStateMachine.INITIALIZED;
        if (stateMachine != null) {
            // Already loaded: only detach the view so the caller can attach it again.
            if (stateMachine.getCurrentState() == WidgetStateMachine.LOADED) {
                removeFromParentView();
                endPerformanceTimer("WebWidgetLoad", completionCallback, null);
                completionCallback.onSuccess(getView());
                return;
            }
            // LOADING is reachable only from INITIALIZED, PRELOADED and UNLOADED, so a call while
            // PRELOADING, LOADING, UNLOADING or later fails here with InvalidState.
            if (!stateMachine.canTransition(WidgetStateMachine.LOADING)) {
                AppShellError error = createWidgetError(AppShellErrorCodes.WidgetErrorCode.InvalidState,
                        "Attempting to transition to LOADING from an invalid state: " + stateMachine.getCurrentStateName());
                endPerformanceTimer("WebWidgetLoad", completionCallback, error);
                completionCallback.onFailure(error);
                return;
            }
            stateMachine.transitionToState(WidgetStateMachine.LOADING);
        }

        // A UI message handler bound to this widget is registered for the ui category on every
        // load that gets past the state checks.
        getWebShellProxy().registerMessageHandler(MessageCategory.ui, new UIMessageHandler(this));

        // A null delegate leaves the sandbox's current delegate in place.
        if (uiDelegate != null) {
            mSandbox.setUIDelegate(uiDelegate);
        }
        getWebShellProxy().setSandbox(mSandbox);
        getWebShellProxy().loadWidget(this, container, loadInitialProperties, new IWidgetCallback() {
            @Override
            public void onSuccess(IWidget widget) {
                if (stateMachine != null) {
                    AppShellError error = stateMachine.transitionToState(WidgetStateMachine.LOADED);
                    String widgetName = getWidgetId() + "@";
                    if (getWidgetVersion() != null && getWidgetVersion().length() > 0) {
                        widgetName = widgetName + getWidgetVersion();
                    }

                    endPerformanceTimer("WebWidgetLoad", completionCallback, error);
                    // No timer with this name is started in this class; it is ended here against
                    // the widget label instead of a callback object.
                    endPerformanceTimer("CreateAndLoadWidget", widgetName, error);

                    if (error == null) {
                        completionCallback.onSuccess(widget.getView());
                    } else {
                        completionCallback.onFailure(stateMachine.transitionToState(WidgetStateMachine.LOADED));
                    }
                } else {
                    AppShellError error = createWidgetError(AppShellErrorCodes.WidgetErrorCode.MissingStateMachine,
                            "No state machine found");
                    endPerformanceTimer("WebWidgetLoad", completionCallback, error);
                    completionCallback.onFailure(error);
                }
            }

            @Override
            public void onFailure(final AppShellError error) {
                if (stateMachine != null) {
                    // Restores the state captured before LOADING, which the rollback edges allow
                    // for INITIALIZED, PRELOADED and UNLOADED.
                    stateMachine.transitionToState(previousState);
                }
                endPerformanceTimer("WebWidgetLoad", completionCallback, error);
                completionCallback.onFailure(error);
            }
        });
    }

    @Override
    public void preload(final IPreloadWidgetListener callback) {
        startPerformanceTimer("WebWidgetPreLoad", callback);

        Logger.logDebug(TAG, "preload : called");
        // Captured so that a failed preload can return to INITIALIZED or UNLOADED, the only states
        // preload may start from.
        final int previousState = stateMachine != null ? stateMachine.getCurrentState() : WidgetStateMachine.INITIALIZED;

        if (stateMachine != null) {
            // PRELOADING is allowed only from INITIALIZED and UNLOADED, so preloading a widget
            // that is already preloaded or loaded is rejected here.
            if (!stateMachine.canTransition(WidgetStateMachine.PRELOADING)) {
                AppShellError error = createWidgetError(AppShellErrorCodes.WidgetErrorCode.InvalidState,
                        "Attempting to transition to PRELOADING from an invalid state: " + stateMachine.getCurrentStateName());

                endPerformanceTimer("WebWidgetPreLoad", callback, error);
                callback.onWidgetPreloadError(error);
                return;
            }
            stateMachine.transitionToState(WidgetStateMachine.PRELOADING);
        }

        getWebShellProxy().setSandbox(mSandbox);
        getWebShellProxy().preloadWidget(this, new IWidgetCallback() {
            @Override
            public void onSuccess(IWidget widget) {
                AppShellError error = stateMachine.transitionToState(WidgetStateMachine.PRELOADED);
                endPerformanceTimer("WebWidgetPreLoad", callback, error);

                if (error == null) {
                    callback.onWidgetPreloaded(widget);
                } else {
                    callback.onWidgetPreloadError(stateMachine.transitionToState(WidgetStateMachine.PRELOADED));
                }
            }

            @Override
            public void onFailure(AppShellError error) {
                if (stateMachine != null) {
                    // Goes back to whichever of INITIALIZED or UNLOADED the preload started from.
                    stateMachine.transitionToState(previousState);
                }
                endPerformanceTimer("WebWidgetPreLoad", callback, error);
                callback.onWidgetPreloadError(error);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void prepareToUnload(final IPrepareToUnloadCallback callback) {
        startPerformanceTimer("WebWidgetPrepareToUnload", callback);
        Logger.logDebug(TAG, "prepareToUnload : called");
        // Only the check is made and the state is not moved, so a later unload still starts from
        // LOADED, the only state from which UNLOADING is allowed.
        if (stateMachine != null && !stateMachine.canTransition(WidgetStateMachine.UNLOADING)) {
            AppShellError error = createWidgetError(AppShellErrorCodes.WidgetErrorCode.InvalidState, "Cannot prepare to unload widget. Wrong state.");
            endPerformanceTimer("WebWidgetPrepareToUnload", callback, error);
            callback.canUnload(false, error);
            return;
        }

        getWebShellProxy().setSandbox(mSandbox);
        // Asks the page's web shell whether it is ready to unload, and gets the answer through a
        // promise bridge on the web view.
        WebPromiseHelper.evaluateJavaScriptPromise("IntuitWebShell.readyToUnloadWidget()", getView(), new IPromiseCallback() {
            @Override
            public void callback(Object result, AppShellError error) {
                if (result != null) {
                    // The promise result arrives as text; Boolean.valueOf gives true only for
                    // "true" in any letter case, so any other text counts as a refusal.
                    boolean unload = Boolean.valueOf((String)result);
                    if (unload) {
                        endPerformanceTimer("WebWidgetPrepareToUnload", callback, null);
                        callback.canUnload(true, null);
                    } else {
                        endPerformanceTimer("WebWidgetPrepareToUnload", callback, error);
                        // A refusal passes on whatever error the bridge reported, which may be
                        // null.
                        callback.canUnload(false, error);
                    }
                } else {
                    endPerformanceTimer("WebWidgetPrepareToUnload", callback, error);
                    callback.canUnload(false, error);
                }
            }
        });
    }

    @Override
    public void unload(final IErrorCallback callback) {
        startPerformanceTimer("WebWidgetUnload", callback);
        Logger.logDebug(TAG, "unload : called for " + getWidgetId() + " widget");
        if (stateMachine != null) {
            // UNLOADING is reachable only from LOADED.
            if (!stateMachine.canTransition(WidgetStateMachine.UNLOADING)) {
                AppShellError error = createWidgetError(AppShellErrorCodes.WidgetErrorCode.InvalidState,
                        "Attempting to transition to UNLOADING from an invalid state: " + stateMachine.getCurrentStateName());
                endPerformanceTimer("WebWidgetUnload", callback, error);
                callback.errorOccurred(error);
                return;
            }
            stateMachine.transitionToState(WidgetStateMachine.UNLOADING);
        }
        getWebShellProxy().setSandbox(mSandbox);
        getWebShellProxy().unloadWidget(new ICompletionCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                endPerformanceTimer("WebWidgetUnload", callback, null);
                // Success is reported as errorOccurred with a null error, and the state moves to
                // UNLOADED only after the caller has been told.
                callback.errorOccurred(null);
                if (stateMachine != null) {
                    stateMachine.transitionToState(WidgetStateMachine.UNLOADED);
                }
            }

            @Override
            public void onFailure(AppShellError appShellError) {
                if (callback != null) {
                    endPerformanceTimer("WebWidgetUnload", callback, appShellError);
                    callback.errorOccurred(appShellError);
                }
            }
        });
    }

    @Override
    public void release(final IWidgetReleaseCallback callback) {
        startPerformanceTimer("WebWidgetRelease", callback);
        Logger.logDebug(TAG, "release: Releasing WebSession for " + getWidgetId() + " widget.");
        if (stateMachine != null) {
            // A loaded widget must be unloaded first: RELEASING is rejected only from LOADED,
            // RELEASING and RELEASED.
            if (!stateMachine.canTransition(WidgetStateMachine.RELEASING)) {
                AppShellError error = createWidgetError(AppShellErrorCodes.WidgetErrorCode.InvalidState,
                        "Attempting to transition to RELEASING from an invalid state: " + stateMachine.getCurrentStateName());
                endPerformanceTimer("WebWidgetRelease", callback, error);
                callback.onFailure(error);
                return;
            }
            stateMachine.transitionToState(WidgetStateMachine.RELEASING);
        }

        getWebShellProxy().setSandbox(mSandbox);
        getWebShellProxy().releaseWidget();

        // Detaching the view, releasing the session and setting RELEASED are posted to the main
        // looper, because views are changed on the UI thread; the callback therefore always runs
        // after release returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeFromParentView();
                AppShell.getInstance().releaseWebSession(mWebSession);
                Logger.logDebug(TAG, "Released WebSession for widget: " + getWidgetId());
                stateMachine.transitionToState(WidgetStateMachine.RELEASED);

                endPerformanceTimer("WebWidgetRelease", callback, null);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void handleWidgetUIElementAction(WidgetElement element, final IErrorCallback callback) {
        if (getView() == null) {
            Logger.logError(TAG, "actionInvoked: WebView null");
            return;
        }

        // Builds {"name":"elementInvoked","data":{"widgetId":...,"elementId":...}}, whose JSON
        // text is then placed directly in the script as its argument.
        JSONObject data = new JSONObject();
        try {
            JSONObject args = new JSONObject();
            args.put("widgetId", getWidgetId());
            args.put("elementId", element.id);

            data.put("name", "elementInvoked");
            data.put("data", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String js = "IntuitWebShell.handleWidgetUIElementAction(" + data.toString() + ")";
        Logger.logDebug(TAG, "actionInvoked: " + js);

        getWebShellProxy().setSandbox(mSandbox);
        WebPromiseHelper.evaluateJavaScriptPromise(js, getView(), new IPromiseCallback() {
            @Override
            public void callback(Object result, AppShellError error) {
                // Both outcomes reach the caller through errorOccurred, with null meaning success.
                if (error != null) {
                    Logger.logError(TAG, "actionInvoked: evaluateJavaScriptPromise failed" + error.toString());
                    callback.errorOccurred(error);
                } else {
                    Logger.logDebug(TAG, "actionInvoked: evaluateJavaScriptPromise success");
                    callback.errorOccurred(null);
                }
            }
        });
    }

    @Override
    public WebView getView() {
        // The web view belongs to the session's shell proxy, so every view access goes through the
        // session.
        return mWebSession.getWebShellProxy().getWebView();
    }

    @Override
    public ISandbox getSandbox() {
        return mSandbox;
    }

    @Override
    public String getWidgetId() {
        // The two descriptor classes are checked separately; any other descriptor type, or a null
        // descriptor, gives a null id.
        if (mDescriptor instanceof WidgetDescriptor) {
            return ((WidgetDescriptor)mDescriptor).id;
        } else if (mDescriptor instanceof WebWidgetDescriptor) {
            return ((WebWidgetDescriptor)mDescriptor).id;
        } else {
            return null;
        }
    }

    @Override
    public String getWidgetVersion() {
        // Same dispatch as getWidgetId, giving null for any other descriptor type.
        if (mDescriptor instanceof WidgetDescriptor) {
            return ((WidgetDescriptor)mDescriptor).version;
        } else if (mDescriptor instanceof WebWidgetDescriptor) {
            return ((WebWidgetDescriptor)mDescriptor).version;
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Object> getTrackingContext() {
        // A new empty map on each call, so the caller may change it freely.
        return new HashMap<>();
    }


    /**
     * Used when an already loaded widget is loaded again and during release; it does nothing when
     * the view is missing or its parent is not a ViewGroup.
     */
    private void removeFromParentView() {
        // Detach the web view from its current parent.
        if (getView() != null && getView().getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getView().getParent();
            parent.removeView(getView());
        }
    }

    // States: 0 initialized, 1 preloading, 2 preloaded, 3 loading, 4 loaded,
    // 5 unloading, 6 unloaded, 7 releasing, 8 released.
    private HashSet<WidgetStateMachine.Transition> getValidTransitions() {
        // Forward edges follow the normal lifecycle, and RELEASING can be entered from every state
        // except LOADED, RELEASING and RELEASED.
        HashSet<WidgetStateMachine.Transition> validTransitions = new HashSet<>();
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.INITIALIZED, WidgetStateMachine.PRELOADING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.INITIALIZED, WidgetStateMachine.LOADING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.INITIALIZED, WidgetStateMachine.RELEASING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.PRELOADED, WidgetStateMachine.LOADING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.PRELOADED, WidgetStateMachine.RELEASING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.LOADED, WidgetStateMachine.UNLOADING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.UNLOADED, WidgetStateMachine.PRELOADING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.UNLOADED, WidgetStateMachine.LOADING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.UNLOADED, WidgetStateMachine.RELEASING));

        // Each in-progress state moves only to its completed state, to RELEASING, or along the
        // rollback edges below.
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.PRELOADING, WidgetStateMachine.PRELOADED));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.PRELOADING, WidgetStateMachine.RELEASING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.LOADING, WidgetStateMachine.LOADED));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.LOADING, WidgetStateMachine.RELEASING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.UNLOADING, WidgetStateMachine.UNLOADED));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.UNLOADING, WidgetStateMachine.RELEASING));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.RELEASING, WidgetStateMachine.RELEASED));

        // A failed load or preload returns to the state it started from.
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.LOADING, WidgetStateMachine.INITIALIZED));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.LOADING, WidgetStateMachine.PRELOADED));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.LOADING, WidgetStateMachine.UNLOADED));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.PRELOADING, WidgetStateMachine.INITIALIZED));
        validTransitions.add(new WidgetStateMachine.Transition(WidgetStateMachine.PRELOADING, WidgetStateMachine.UNLOADED));

        return validTransitions;
    }

    /**
     * Read from the session on every call instead of being cached in a field.
     */
    private WebShellProxy getWebShellProxy() {
        return mWebSession.getWebShellProxy();
    }

    private AppShellError createWidgetError(AppShellErrorCodes.WidgetErrorCode errorCode, String reason) {
        // All widget errors share this domain string and take their numeric code from the enum
        // value.
        return new AppShellError("com.intuit.appshell.widget", errorCode.getValue(), reason);
    }

    private void startPerformanceTimer(String timerName, Object callbackObject) {
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent(timerName, callbackObject));
    }

    private void endPerformanceTimer(String timerName, Object callbackObject, AppShellError error) {
        // Without an error the shared infoMap is published as it is; with one, a copy receives the
        // error's fields, so those fields are not added to infoMap itself.
        Map<String, String> publishMap = infoMap;
        if (error != null) {
            publishMap = new HashMap<>(infoMap);
            publishMap.putAll(error.toMap());
        }

        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent(timerName, callbackObject), publishMap, mSandbox);
    }
}
