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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

class ColorFlowFragment : AppShellBasePlayerFragment() {
    private val model = PlayerViewModel()
    override fun getFlow(): String = FLOW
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
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.requireView().withText<RadioButton>("Red").performClick()

        // PlayerBeacon: <element>_<asset id>_<action> (the choice "color"), sent as a player analytics event.
        val beacon = analytics.events.singleOrNull { it.first == "radio_button_color_selected" } ?: throw AssertionError(analytics.events.toString())
        assertEquals("player", beacon.second!!["event_type"])
    }
}
