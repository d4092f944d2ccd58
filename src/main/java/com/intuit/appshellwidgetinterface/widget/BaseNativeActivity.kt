/*
 * Times each stage of an activity's lifecycle as a widget performance metric. Each callback runs
 * its superclass step first, then setActivityState ends the timer of the previously recorded
 * state, records the new state in activityState and starts a timer for it. Events are built by
 * BaseMetricUtils from the state name and mWidgetInfo, and both starts and ends are skipped while
 * sandbox is null.
 */
package com.intuit.appshellwidgetinterface.widget

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.intuit.appshellwidgetinterface.Enum.ActivityState
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import java.util.HashMap

open class BaseNativeActivity : AppCompatActivity() {

    /**
     * Used both as the log tag and as the nativeWidgetType value sent with each ended timer.
     */
    private val TAG = "BaseNativeActivity"
    open var activityState = ActivityState()
    open var mWidgetInfo = IContextDelegate.WidgetInfo(null,null)
    open var sandbox: ISandbox? = null
    /**
     * Indexed by a state's ordinal to get the event name, so an override must keep the enum's
     * order; an index past its end throws, and the catch only logs it.
     */
    open val mStates = ActivityState.State.values()

    // Subclasses can override this to supply their own tracking context
    open fun getTrackingContext(): Map<String, Any> {
        return HashMap()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityState(ActivityState.State.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        setActivityState(ActivityState.State.ON_START)
    }

    override fun onResume() {
        super.onResume()
        setActivityState(ActivityState.State.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        setActivityState(ActivityState.State.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        setActivityState(ActivityState.State.ON_STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        setActivityState(ActivityState.State.ON_DESTROY)
    }

    override fun onRestart() {
        super.onRestart()
        setActivityState(ActivityState.State.ON_RESTART)
    }

    /**
     * ON_DESTROY starts a timer that no later callback ends; this ends it while the recorded state
     * is still ON_DESTROY.
     */
    protected open fun onDestroyActivity() {
        if (activityState.isOnDestroy()) trackActionEnd(ActivityState.State.ON_DESTROY)
    }

    /**
     * Mutates the shared mWidgetInfo in place, so only events created afterwards carry the new id
     * and version.
     */
    open fun setWidgetInfo(widgetId: String, widgetVersion: String) {
        mWidgetInfo.widgetId = widgetId
        mWidgetInfo.widgetVersion = widgetVersion
    }

    /**
     * The checks read the previous state, so they must run before setState; for example, onPause
     * after onResume finds ON_RESUME, ends that timer, records ON_PAUSE and starts its timer.
     */
    private fun setActivityState(state: ActivityState.State) {
        when (state) {
            ActivityState.State.ON_CREATE -> if (activityState.isOnStop()) trackActionEnd(
                ActivityState.State.ON_STOP
            )
            ActivityState.State.ON_START -> {
                // The first match wins, so at most one of ON_CREATE, ON_RESTART or ON_STOP is
                // ended.
                when {
                    activityState.isOnCreate() -> trackActionEnd(ActivityState.State.ON_CREATE)
                    activityState.isOnRestart() -> trackActionEnd(ActivityState.State.ON_RESTART)
                    activityState.isOnStop() -> trackActionEnd(ActivityState.State.ON_STOP)
                }
            }
            ActivityState.State.ON_RESUME -> {
                when {
                    activityState.isOnStart() -> trackActionEnd(ActivityState.State.ON_START)
                    activityState.isOnPause() -> trackActionEnd(ActivityState.State.ON_PAUSE)
                }
            }
            ActivityState.State.ON_PAUSE -> if (activityState.isOnResume()) trackActionEnd(
                ActivityState.State.ON_RESUME
            )
            // A restart and a destroy both come after onStop, so each closes the ON_STOP timer.
            ActivityState.State.ON_RESTART, ActivityState.State.ON_DESTROY -> if (activityState.isOnStop()) trackActionEnd(
                ActivityState.State.ON_STOP
            )
            ActivityState.State.ON_STOP -> if (activityState.isOnPause()) trackActionEnd(ActivityState.State.ON_PAUSE)
            else -> {}
        }

        activityState.setState(state)
        trackActionStart(state)
    }

    protected open fun trackActionStart(state: ActivityState.State) {
        try {
            val eventName = mStates[state.ordinal].toString()
            if (sandbox != null) {
                val event = BaseMetricUtils.createEvent(eventName, mWidgetInfo)
                BaseMetricUtils.startPerformanceTimer(event)
            }
        } catch (e: Exception) {
            Log.i(TAG, "BaseNativeActivity trackActionStart error: " + e.fillInStackTrace())
        }
    }

    protected open fun trackActionEnd(state: ActivityState.State) {
        try {
            val eventName = mStates[state.ordinal].toString()
            // Unlike the start path, a blank event name also skips the end; stateInfo tags the
            // published event with TAG.
            if (sandbox != null && eventName.isNotBlank()) {
                val event = BaseMetricUtils.createEvent(eventName, mWidgetInfo)
                val stateInfo = HashMap<String, String>()
                stateInfo["nativeWidgetType"] = TAG
                BaseMetricUtils.endPerformanceTimerWithPublishAndLog(event, stateInfo, sandbox!!)
            }
        } catch (e: Exception) {
            Log.i(TAG, "BaseNativeActivity trackActionEnd error: " + e.fillInStackTrace())
        }
    }

    /**
     * Records a state without ending or starting any timer, which changes what the next lifecycle
     * callback ends.
     */
    open fun setState(state: ActivityState.State) {
        activityState.setState(state)
    }
}
