/*
 * Times each stage of a fragment's lifecycle, from attach to detach, as widget performance
 * metrics. Each callback passes its state to setFragmentState, which ends the timer of the
 * previously recorded state, records the new state and starts a timer for it. Timers start even
 * while sandbox is null, but ends are published only through a non-null sandbox. The ON_DETACH
 * timer is ended only through onDetachFragment.
 */
package com.intuit.appshellwidgetinterface.widget

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.intuit.appshellwidgetinterface.Enum.FragmentState
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import java.util.HashMap

open class BaseNativeFragment : Fragment() {

    /**
     * Serves as the log tag and as the nativeWidgetType value attached to each ended timer.
     */
    private val TAG = "BaseNativeFragment"
    /**
     * Holds the last recorded state; being private, it changes only through the lifecycle
     * callbacks.
     */
    private var fragmentState = FragmentState()
    open var mWidgetInfo = IContextDelegate.WidgetInfo(null,null)
    open var sandbox: ISandbox? = null
    /**
     * Indexed by ordinal to name events, so a replacement array must match the enum's order; an
     * out-of-range index throws and is only logged.
     */
    open var mStates = FragmentState.State.values()

    // Subclasses can override this to supply their own tracking context
    open fun getTrackingContext(): Map<String, Any> {
        return HashMap()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setFragmentState(FragmentState.State.ON_ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentState(FragmentState.State.ON_CREATE)
    }

    /**
     * Unlike the other callbacks, the state is recorded before super runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setFragmentState(FragmentState.State.ON_CREATE_VIEW)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setFragmentState(FragmentState.State.ON_ACTIVITY_CREATED)
    }

    override fun onStart() {
        super.onStart()
        setFragmentState(FragmentState.State.ON_START)
    }

    override fun onResume() {
        super.onResume()
        setFragmentState(FragmentState.State.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        setFragmentState(FragmentState.State.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        setFragmentState(FragmentState.State.ON_STOP)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setFragmentState(FragmentState.State.ON_DESTROY_VIEW)
    }

    override fun onDestroy() {
        super.onDestroy()
        setFragmentState(FragmentState.State.ON_DESTROY)
    }

    override fun onDetach() {
        super.onDetach()
        setFragmentState(FragmentState.State.ON_DETACH)
    }

    /**
     * ON_DETACH starts a timer that no later callback ends; this ends it while the recorded state
     * is still ON_DETACH.
     */
    protected open fun onDetachFragment() {
        if (fragmentState.isOnDetach()) trackActionEnd(FragmentState.State.ON_DETACH)
    }

    /**
     * Mutates mWidgetInfo in place, so only events created afterwards carry the new id and
     * version.
     */
    open fun setWidgetInfo(widgetId: String, widgetVersion: String) {
        mWidgetInfo.widgetId = widgetId
        mWidgetInfo.widgetVersion = widgetVersion
    }

    /**
     * All checks read the previous state, so they run before setState; for example, onStop after
     * onPause finds ON_PAUSE, ends it, then records ON_STOP and starts its timer.
     */
    private fun setFragmentState(state: FragmentState.State) {
        when (state) {
            FragmentState.State.ON_CREATE -> {
                if (fragmentState.isOnAttach()) trackActionEnd(FragmentState.State.ON_ATTACH)
            }
            FragmentState.State.ON_CREATE_VIEW -> {
                // These are separate ifs: the first view creation ends ON_CREATE, while a view
                // rebuilt after onDestroyView ends ON_DESTROY_VIEW.
                if (fragmentState.isOnCreate()) trackActionEnd(FragmentState.State.ON_CREATE)
                if (fragmentState.isOnDestroyView()) trackActionEnd(FragmentState.State.ON_DESTROY_VIEW)
            }
            FragmentState.State.ON_ACTIVITY_CREATED -> if (fragmentState.isOnCreateView()) trackActionEnd(
                FragmentState.State.ON_CREATE_VIEW
            )

            FragmentState.State.ON_START -> {
                // Starting ends ON_STOP on a restart, or ON_ACTIVITY_CREATED on the first start.
                if (fragmentState.isOnStop()) trackActionEnd(FragmentState.State.ON_STOP)
                if (fragmentState.isOnActivityCreated()) trackActionEnd(
                    FragmentState.State.ON_ACTIVITY_CREATED
                )
            }
            FragmentState.State.ON_RESUME -> {
                // Resuming ends either the pause before it or the start.
                if (fragmentState.isOnPause()) trackActionEnd(FragmentState.State.ON_PAUSE)
                if (fragmentState.isOnStart()) trackActionEnd(FragmentState.State.ON_START)
            }
            FragmentState.State.ON_PAUSE -> if (fragmentState.isOnResume()) trackActionEnd(
                FragmentState.State.ON_RESUME
            )
            FragmentState.State.ON_STOP -> if (fragmentState.isOnPause()) trackActionEnd(
                FragmentState.State.ON_PAUSE
            )
            FragmentState.State.ON_DESTROY_VIEW -> if (fragmentState.isOnStop()) trackActionEnd(
                FragmentState.State.ON_STOP
            )

            FragmentState.State.ON_DESTROY -> if (fragmentState.isOnDestroyView()) trackActionEnd(
                FragmentState.State.ON_DESTROY_VIEW
            )
            // Only the ON_DESTROY timer ends here; the new ON_DETACH timer waits for
            // onDetachFragment.
            FragmentState.State.ON_DETACH -> if (fragmentState.isOnDestroy()) trackActionEnd(
                FragmentState.State.ON_DESTROY
            )
            else -> {}
        }

        fragmentState.setState(state)
        trackActionStart(state)
    }

    protected open fun trackActionStart(state: FragmentState.State) {
        try {
            // There is no sandbox check here, unlike in trackActionEnd, so timers start while
            // sandbox is null; failures are logged at info level and swallowed.
            val eventName = mStates[state.ordinal].toString()
            val event = BaseMetricUtils.createEvent(eventName, mWidgetInfo)
            BaseMetricUtils.startPerformanceTimer(event)
        } catch (e: Exception) {
            Log.i(TAG, "BaseNativeFragment trackActionStart error: " + e.fillInStackTrace())
        }
    }

    protected open fun trackActionEnd(state: FragmentState.State) {
        try {
            val eventName = mStates[state.ordinal].toString()
            // Without a sandbox the end is skipped, so that state's timer is not published.
            if (sandbox != null) {
                val event = BaseMetricUtils.createEvent(eventName, mWidgetInfo)
                val stateInfo = HashMap<String, String>()
                stateInfo["nativeWidgetType"] = TAG
                BaseMetricUtils.endPerformanceTimerWithPublishAndLog(event, stateInfo, sandbox!!)
            }
        } catch (e: Exception) {
            Log.i(TAG, "BaseNativeFragment trackActionEnd error: " + e.fillInStackTrace())
        }
    }

}
