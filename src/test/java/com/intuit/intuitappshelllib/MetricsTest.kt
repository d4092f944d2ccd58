/*
 * Tests MetricUtils timers and customer interactions on DefaultPerformanceDelegate.
 * RecordingPerformance keeps each event passed to sendMetrics and then hands it on to the default
 * delegate, so tests can read what the shell sent to a sandbox. The first test ends a timer before
 * AppShell is initialized and expects it to reach the sandbox's delegate after initialize. The
 * second times a customer interaction across a background pause and reads the AppDynamicsRT upload
 * from a ShellStandInServer.
 */
package com.intuit.intuitappshelllib

import android.app.Application
import android.os.Looper
import com.intuit.appshell.standin.ShellStandInServer
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICustomerInteractionCallback
import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.appshellwidgetinterface.performance.CustomerInteraction
import com.intuit.appshellwidgetinterface.performance.PerformanceEvent
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate
import com.intuit.intuitappshelllib.rum.AppDPerformanceConfig
import com.intuit.intuitappshelllib.rum.AppDynamicsRT
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.TimeUnit

/** Performance delegate that also keeps what it was sent. */
class RecordingPerformance(sandbox: ISandbox? = null) : DefaultPerformanceDelegate(sandbox) {
    val sent = mutableListOf<PerformanceEvent<*>>()
    /**
     * Records the event first, then keeps the default behaviour; a null event fails at the !!.
     */
    override fun sendMetrics(event: PerformanceEvent<*>?) { sent += event!!; super.sendMetrics(event) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetricsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppShell.getInstance().unInitialize()

    @Test
    fun timersEndedBeforeInitializeAreCachedThenFlushedToTheSandbox() {
        val performance = RecordingPerformance()
        // Start and end use separately built events with the same name and tag, and both run
        // before AppShell exists.
        MetricUtils.startPerformanceTimer(BaseMetricUtils.createEvent("EarlyWork", "tag"))
        MetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent("EarlyWork", "tag"))

        // initialize delivers the cached timer to this sandbox's performance delegate.
        AppShell.getInstance().initialize(appConfig(app), AppSandbox().apply { performanceDelegate = performance })

        // The cached "EarlyWork##tag" timer arrives under its base name, with the network type tag.
        val names = performance.sent.map { (it.metric as PerformanceMetric).mName }
        assertTrue(names.toString(), names.containsAll(listOf("EarlyWork", "AppShellInitialize")))
        val early = performance.sent.first { (it.metric as PerformanceMetric).mName == "EarlyWork" }
        // The flushed timer carries a NetworkType entry in its additional info.
        assertNotNull(early.additionalInfo["NetworkType"])
    }

    @Test
    fun customerInteractionLeavesOutBackgroundTimeAndIsUploadedToAppD() {
        val server = ShellStandInServer()
        val config = appConfig(app).apply {
            // Points the AppD events upload at the server instead of appConfig's loopback address.
            setAppDPerformanceConfig(AppDPerformanceConfig(server.url("/events"), "events-key", "account", "appKey"))
        }
        val sandbox = AppSandbox()
        AppShell.getInstance().initialize(config, sandbox)
        // A delegate bound to the same sandbox the shell was initialized with.
        val performance = DefaultPerformanceDelegate(sandbox)

        var created: CustomerInteraction<PerformanceMetric>? = null
        performance.createTimedCustomerInteraction("UploadDocument", mapOf("flow" to "mydocs"),
            object : ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> {
                override fun onComplete(interaction: CustomerInteraction<PerformanceMetric>?, error: AppShellError?) { created = interaction }
            })
        val background = Date()
        // Background at time t and foreground at t + 5000 ms give a 5-second interruption.
        performance.interruptAllTimersByBackgrounding(background)
        performance.resumeAllTimersByForegrounding(Date(background.time + 5000))
        // ended starts non-null, so the null check below holds only if the callback ran and passed
        // no error.
        var ended: AppShellError? = AppShellError("none", 0, null)
        performance.endCustomerInteraction("UploadDocument", CIStatus.SUCCESS, false,
            object : ICustomerInteractionCallback<CustomerInteraction<*>> {
                override fun onComplete(interaction: CustomerInteraction<*>?, error: AppShellError?) { ended = error }
            })
        assertNotNull(created)
        assertEquals(null, ended)

        var upload: ShellStandInServer.Request? = null
        var event: org.json.JSONObject? = null
        for (i in 0 until 100) {
            // Each round forces the queue to drain, idles the looper, and waits 100 ms for an
            // upload. It then scans that upload's events for timerName UploadDocument; uploads
            // without it are skipped.
            AppDynamicsRT.appDynamicsRTItemQueue.drain(true)
            shadowOf(Looper.getMainLooper()).idle()
            val request = server.takeRequest(100, TimeUnit.MILLISECONDS) ?: continue
            val events = JSONArray(request.body)
            event = (0 until events.length()).map { events.getJSONObject(it) }.firstOrNull { it.optString("timerName") == "UploadDocument" }
            if (event != null) { upload = request; break }
        }
        server.stop()

        // The events key from the AppDPerformanceConfig is sent as the X-events-api-key header.
        assertEquals("events-key", upload!!.headers["X-events-api-key"]!![0])
        assertEquals("UploadDocument", event!!.getString("timerName"))
        assertEquals("success", event.getString("ciStatus"))
        assertEquals(true, event.getBoolean("hadBackgroundInterrupt"))
        // interruptOffset equals the 5000 ms between the background and foreground dates.
        assertEquals(5000.0, event.getDouble("interruptOffset"), 0.0)
    }
}
