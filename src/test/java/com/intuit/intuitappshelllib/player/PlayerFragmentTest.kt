/*
 * Hosts an AppShellBasePlayerFragment subclass in a Robolectric FragmentActivity after
 * initializing AppShell, then checks what the player shows and reports. ColorFlowFragment supplies
 * the flow JSON and its own PlayerViewModel, so the test can inspect the player's state directly.
 * Each test initializes the shared AppShell with its own sandbox, and tearDown uninitializes it
 * afterwards.
 */
package com.intuit.intuitappshelllib.player

import android.app.Application
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.RecordingAnalytics
import com.intuit.intuitappshelllib.appConfig
import com.intuit.player.android.FLOW
import com.intuit.player.android.lifecycle.PlayerViewModel
import com.intuit.player.android.withText
import org.junit.After
import com.intuit.player.jvm.j2v8.player.state.CompletedErrorState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/**
 * Defaults to the shared FLOW. Tests pass malformed or altered flows to reach the error state.
 */
class ColorFlowFragment(private val flow: String = FLOW) : AppShellBasePlayerFragment() {
    /**
     * Kept as a field so the test reads the same view model that getPlayerViewModel returns.
     */
    val model = PlayerViewModel()
    override fun getFlow(): String = flow
    override fun getPlayerViewModel(): PlayerViewModel = model
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppShell.getInstance().unInitialize()

    @Test
    fun playerFragmentShowsTheFlowAndTracksBeacons() {
        val analytics = RecordingAnalytics()
        AppShell.getInstance().initialize(appConfig(app), AppSandbox().apply { analyticsDelegate = analytics })
        val fragment = ColorFlowFragment()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its view exists for the click below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // Selecting the 'Red' option of the color choice is what fires the beacon.
        fragment.requireView().withText<RadioButton>("Red").performClick()

        // PlayerBeacon: <element>_<asset id>_<action> (the choice "color"), sent as a player analytics event.
        val beacon = analytics.events.singleOrNull { it.first == "radio_button_color_selected" } ?: throw AssertionError(analytics.events.toString())
        assertEquals("player", beacon.second!!["event_type"])
    }

    @Test
    fun malformedFlowAndMissingViewEndInTheErrorState() {
        AppShell.getInstance().initialize(appConfig(app), AppSandbox())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Covers two cases: truncated JSON, expected to fail with a SyntaxError, and FLOW with its
        // view ref changed to view-9, which is expected to report that no such view exists. Both
        // fragments are added to the same activity.
        for ((flow, error) in listOf("{\"id\": " to "SyntaxError", FLOW.replace("\"ref\": \"view-1\"", "\"ref\": \"view-9\"") to "No view view-9")) {
            val fragment = ColorFlowFragment(flow)
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            // The cast fails the test if the player has not reached CompletedErrorState once
            // commitNow returns.
            val message = (fragment.model.getPlayer(app).state as CompletedErrorState).error.message!!
            assertTrue(message, message.contains(error))
        }
    }
}
