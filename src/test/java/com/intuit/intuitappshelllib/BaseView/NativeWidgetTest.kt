/*
 * Attaches an AppShellBaseFragment to a Robolectric FragmentActivity after initializing AppShell
 * with a RecordingPerformance delegate. It then checks the sandbox the fragment built and the
 * lifecycle timings it sent. commitNow moves the fragment through attach, create and start before
 * it returns, so the assertions follow it directly.
 */
package com.intuit.intuitappshelllib.BaseView

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.RecordingPerformance
import com.intuit.intuitappshelllib.appConfig
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeWidgetTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppShell.getInstance().unInitialize()

    @Test
    fun widgetFragmentGetsItsOwnSandboxAndTimesItsLifecycle() {
        val performance = RecordingPerformance()
        AppShell.getInstance().initialize(appConfig(app), AppSandbox().apply { performanceDelegate = performance })
        // The widget info is set before the fragment is attached, and it shows up as the context
        // delegate's widgetInfo.
        val fragment = AppShellBaseFragment().apply { setWidgetInfo("mydocs", "2.0") }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(fragment, "widget").commitNow()

        // The fragment builds its own sandbox with source WIDGET and a BaseViewContextDelegate.
        val sandbox = fragment.sandbox as AppSandbox
        assertEquals(SandboxSource.WIDGET, sandbox.source)
        assertTrue(sandbox.contextDelegate is BaseViewContextDelegate)
        assertEquals("mydocs", sandbox.contextDelegate.widgetInfo.widgetId)
        // Each phase's timer ends when the next phase starts.
        val phases = performance.sent.map { (it.metric as PerformanceMetric).mName }
        // containsAll is used, so extra timings and their order do not matter; on failure the
        // message lists the names that were sent.
        assertTrue(phases.toString(), phases.containsAll(listOf("onAttach", "onCreate", "onCreateView", "onActivityCreated", "onStart")))
        // The last event sent is tagged with nativeWidgetType BaseNativeFragment.
        assertEquals("BaseNativeFragment", performance.sent.last().additionalInfo["nativeWidgetType"])
    }
}
