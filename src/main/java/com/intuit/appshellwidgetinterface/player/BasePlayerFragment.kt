/*
 * Measures how long a Player-backed fragment spends in each lifecycle stage and forwards Player
 * beacons as analytics events. Every lifecycle override calls super and then setFragmentState.
 * That method ends the timer of the stage being left, records the new stage in fragmentState, and
 * starts a timer for the new stage through BaseMetricUtils. Ended timers are published with the
 * sandbox, so no metrics are published while sandbox is null. onCreateView points the player's
 * beacon callback at sendBeacon, which parses the JSON with Gson and hands a BasicEvent to the
 * sandbox's analytics delegate.
 */
package com.intuit.appshellwidgetinterface.player

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ScrollView

import com.google.gson.Gson
import com.intuit.appshellwidgetinterface.Analytics.BasicEvent
import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.Enum.FragmentState
import com.intuit.appshellwidgetinterface.R
import com.intuit.appshellwidgetinterface.player.beacon.PlayerBeacon
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.player.android.lifecycle.PlayerViewModel
import com.intuit.player.android.ui.PlayerFragment

import java.util.HashMap

abstract class BasePlayerFragment : PlayerFragment() {
    /**
     * When null, trackActionEnd publishes nothing and sendBeacon drops every beacon.
     */
    open var sandbox: ISandbox? = null
    /**
     * Holds the last recorded lifecycle stage; setFragmentState reads it to decide which timer to
     * end before overwriting it.
     */
    private var fragmentState: FragmentState = FragmentState()
    /**
     * Shared by every metric event; setWidgetInfo mutates this object rather than replacing it.
     */
    open var mWidgetInfo: IContextDelegate.WidgetInfo = IContextDelegate.WidgetInfo(null, null)
    /**
     * Indexed by a state's ordinal to name metric events; with the default values() each state
     * maps to itself, so an override renames events by position.
     */
    open var mStates = FragmentState.State.values()

    private val gson = Gson()
    open fun getTrackingContext(): Map<String, Any> {
        return HashMap()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each callback calls super before setFragmentState, so a stage's timer starts once the
        // framework's work for it has returned and runs until the next callback.
        setFragmentState(FragmentState.State.ON_ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentState(FragmentState.State.ON_CREATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ScrollView {
        setFragmentState(FragmentState.State.ON_CREATE_VIEW)
        // Player beacons are tracked as analytics events.
        getPlayerViewModel().getPlayer(requireContext()).onBeacon = ::sendBeacon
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
     * Subclasses must supply the view model whose player emits beacons and the flow to run.
     */
    abstract override fun getPlayerViewModel(): PlayerViewModel

    abstract override fun getFlow(): String

    /**
     * No later callback closes the ON_DETACH timer, so this hook ends it; this class never calls
     * it itself, leaving that to subclasses.
     */
    protected open fun onDetachFragment() {
        if (fragmentState.isOnDetach) {
            trackActionEnd(FragmentState.State.ON_DETACH)
        }
    }

    /**
     * Updates the shared WidgetInfo in place, so events created afterwards carry these values.
     */
    open fun setWidgetInfo(widgetId: String, widgetVersion: String) {
        mWidgetInfo.widgetId = widgetId
        mWidgetInfo.widgetVersion = widgetVersion
    }

    protected open fun trackActionStart(state: FragmentState.State) {
        try {
            // With the default mStates, ON_RESUME maps to mStates[ON_RESUME.ordinal], which is
            // ON_RESUME itself, so the event is named by its toString.
            val eventName: String = mStates[state.ordinal].toString()
            BaseMetricUtils.startPerformanceTimer(
                BaseMetricUtils.createEvent(
                    eventName,
                    mWidgetInfo
                )
            )
        } catch (e: Exception) {
            // Metric failures are logged and swallowed so they never interrupt the lifecycle
            // callback.
            Log.e(TAG, "BasePlayerFragment trackActionStart error: " + e.fillInStackTrace())
        }
    }

    protected open fun trackActionEnd(state: FragmentState.State) {
        try {
            val eventName: String = mStates[state.ordinal].toString()
            // Without a sandbox the end call is skipped, so the timer started for this stage is
            // neither ended nor published.
            if (this.sandbox != null) {
                val stateInfo = HashMap<String, String>()
                stateInfo["nativeWidgetType"] = "BasePlayerFragment"
                BaseMetricUtils.endPerformanceTimerWithPublishAndLog(
                    BaseMetricUtils.createEvent(
                        eventName,
                        mWidgetInfo
                    ), stateInfo, sandbox
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "BasePlayerFragment trackActionEnd error: " + e.fillInStackTrace())
        }

    }

    /**
     * Ends the timer of the preceding lifecycle state and starts the timer of the new one.
     */
    private fun setFragmentState(state: FragmentState.State) {
        // Each branch ends the timer of whichever stage can precede this one; ON_ATTACH ends none
        // because it is the first stage.
        when (state) {
            FragmentState.State.ON_ATTACH -> {
            }
            FragmentState.State.ON_CREATE -> {
                if (fragmentState.isOnAttach) {
                    trackActionEnd(FragmentState.State.ON_ATTACH)
                }
            }
            FragmentState.State.ON_CREATE_VIEW -> {
                if (fragmentState.isOnCreate) {
                    trackActionEnd(FragmentState.State.ON_CREATE)
                }
                // A view recreated after ON_DESTROY_VIEW, such as a fragment returning from the
                // back stack, closes the destroy-view timer here.
                if (fragmentState.isOnDestroyView) {
                    trackActionEnd(FragmentState.State.ON_DESTROY_VIEW)
                }
            }
            FragmentState.State.ON_ACTIVITY_CREATED -> {
                if (fragmentState.isOnCreateView) {
                    trackActionEnd(FragmentState.State.ON_CREATE_VIEW)
                }
            }
            FragmentState.State.ON_START -> {
                // ON_START can follow either ON_STOP on a restart or ON_ACTIVITY_CREATED on first
                // start, so both are checked.
                if (fragmentState.isOnStop) {
                    trackActionEnd(FragmentState.State.ON_STOP)
                }
                if (fragmentState.isOnActivityCreated) {
                    trackActionEnd(FragmentState.State.ON_ACTIVITY_CREATED)
                }
            }
            FragmentState.State.ON_RESUME -> {
                if (fragmentState.isOnPause) {
                    trackActionEnd(FragmentState.State.ON_PAUSE)
                }
                if (fragmentState.isOnStart) {
                    trackActionEnd(FragmentState.State.ON_START)
                }
            }
            FragmentState.State.ON_PAUSE -> {
                if (fragmentState.isOnResume) {
                    trackActionEnd(FragmentState.State.ON_RESUME)
                }
            }
            FragmentState.State.ON_STOP -> {
                if (fragmentState.isOnPause) {
                    trackActionEnd(FragmentState.State.ON_PAUSE)
                }
            }
            FragmentState.State.ON_DESTROY_VIEW -> {
                if (fragmentState.isOnStop) {
                    trackActionEnd(FragmentState.State.ON_STOP)
                }
            }
            FragmentState.State.ON_DESTROY -> {
                if (fragmentState.isOnDestroyView) {
                    trackActionEnd(FragmentState.State.ON_DESTROY_VIEW)
                }
            }
            FragmentState.State.ON_DETACH -> {
                if (fragmentState.isOnDestroy) {
                    trackActionEnd(FragmentState.State.ON_DESTROY)
                }
            }
        }
        // The flags were checked against the old stage above, so the new stage is stored only now,
        // and then its timer starts.
        fragmentState.setState(state)
        trackActionStart(state)
    }

    /**
     * Parses a player beacon and tracks it as an analytics event through the sandbox
     */
    fun sendBeacon(beacon: String) {
        // Gson maps the beacon JSON onto a PlayerBeacon; below, assetId falls back to
        // ECS.NoValueProvided when absent.
        val playerBeacon = gson.fromJson(beacon, PlayerBeacon::class.java)
        val event = BasicEvent(
            eventName = playerBeacon.getAnalyticsEventName(),
            view = playerBeacon.view,
            solution = playerBeacon.view,
            eventType = getString(R.string.player),
            beaconObject = playerBeacon.getBeaconObject(),
            appName = ECS.NoValueProvided,
            channel = playerBeacon.action,
            action = playerBeacon.action,
            event = getString(R.string.player),
            payload = playerBeacon.assetElement,
            assetId = playerBeacon.assetID ?: ECS.NoValueProvided,
            org = ECS.Org.ip,
            purpose = ECS.Purpose.prod,
            segmentType = playerBeacon.getSegmentType(),
            segmentSchemaVersion = "4.0",
            properties = HashMap()
        )
        // With no sandbox or no analytics delegate, the event is built but silently dropped.
        sandbox?.let {
            it.analyticsDelegate?.track(event, HashMap())
        }
    }

    companion object {
        private const val TAG = "BasePlayerFragment"
    }
}
