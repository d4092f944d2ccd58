/*
 * Covers AppShell singleton start-up, the AppSandbox copy constructor, and the default
 * authentication and action delegates. It also defines two helpers that other tests in the package
 * use. RecordingAnalytics keeps every event name with its data. appConfig builds an AppConfig for
 * a given environment with an AppDPerformanceConfig attached. Each test ends with AppShell
 * unInitialize, so singleton state does not carry into the next test.
 */
package com.intuit.intuitappshelllib

import android.app.Application
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.intuit.appshellwidgetinterface.Analytics.StandardEvent
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IAnalyticsDelegate
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.intuitappshelllib.config.AppConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.config.EnvironmentType
import com.intuit.intuitappshelllib.eventBase.DefaultActionDelegate
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate
import com.intuit.intuitappshelllib.eventBase.DefaultAuthenticationDelegate
import com.intuit.intuitappshelllib.rum.AppDPerformanceConfig
import com.intuit.intuitappshelllib.rum.AppDynamicsRT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Records what the shell sends to the host app's analytics. */
class RecordingAnalytics : IAnalyticsDelegate {
    /**
     * One entry per call: the event name, paired with its data, or null for the name-only
     * overload.
     */
    val events = mutableListOf<Pair<String, Map<String, Any?>?>>()
    override fun trackEvent(eventName: String) { events += eventName to null }
    override fun trackEvent(eventName: String, eventData: Map<String, Any?>?) { events += eventName to eventData }
    /**
     * The context argument is not recorded; only the name and the event data are kept.
     */
    override fun trackEvent(eventName: String, eventData: Map<String, Any?>?, context: Map<String, Any?>?) { events += eventName to eventData }
    /**
     * A StandardEvent is recorded under its name, with asMap() as its data.
     */
    override fun track(event: StandardEvent, context: Map<String, Any?>?) { events += event.name to event.asMap() }
}

/**
 * Defaults to E2E. The AppD events URL is a loopback address on port 9; MetricsTest replaces it
 * with a server URL when it needs the upload.
 */
fun appConfig(app: Application, env: EnvironmentType = EnvironmentType.E2E) =
    AppConfig("Test App", "1.0", "app-id", "app-token", env, app).apply {
        setAppDPerformanceConfig(AppDPerformanceConfig("http://127.0.0.1:9/events", "key", "account", "appKey"))
        setApplication(app)
    }

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppShellBootstrapTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppShell.getInstance().unInitialize()

    @Test
    fun initializeLoadsConfigBuildsQueueAndReportsInitialized() {
        val analytics = RecordingAnalytics()
        val sandbox = AppSandbox().apply { analyticsDelegate = analytics }

        // initialize must load the shell config, take the environment from appConfig, create the
        // AppDynamicsRT queue and the performance module, and report the initialized event to the
        // sandbox's analytics.
        AppShell.getInstance().initialize(appConfig(app), sandbox)

        assertNotNull(ConfigManager.getInstance().shellConfig.shellConfigProperties)
        assertEquals(EnvironmentType.E2E, ConfigManager.getInstance().appEnvironment)
        assertNotNull(AppDynamicsRT.appDynamicsRTItemQueue)
        assertNotNull(AppShell.sPerfMonModuleInstance)
        assertTrue(analytics.events.any { it.first == "IntuitAppShell.initialized" })
    }

    @Test
    fun sandboxCopyClonesAbstractDelegatesAndBindsThemToTheCopy() {
        val original = AppSandbox()
        // The source is changed on the copy only.
        val copy = AppSandbox(original).apply { source = SandboxSource.WIDGET }

        // The copy gets a new analytics delegate of its own, bound to the copy rather than to the
        // original.
        val copied = copy.analyticsDelegate as DefaultAnalyticsDelegate
        assertNotSame(original.analyticsDelegate, copied)
        assertSame(copy, copied.sandbox)
        // The original keeps SHELL as its source.
        assertSame(SandboxSource.SHELL, original.source)
    }

    @Test
    fun defaultDelegatesFailAuthAndNavigateWithAnIntent() {
        ConfigManager.getInstance().initConfig(appConfig(app))
        var authError: AppShellError? = null
        // No host authentication is wired, so getAuthHeaders fails with the MissingDelegate code.
        DefaultAuthenticationDelegate().getAuthHeaders(object : ICompletionCallback<Any?> {
            override fun onSuccess(result: Any?) {}
            override fun onFailure(error: AppShellError) { authError = error }
        })
        assertEquals(AppShellErrorCodes.AppShellErrorCode.MissingDelegate.value, authError!!.mErrorCode)

        var navigated = false
        // A "navigate" action with a url reports success and starts an ACTION_VIEW intent for that
        // url from the application.
        DefaultActionDelegate().doAction("navigate", mapOf("url" to "https://example.com/help"), emptyMap(),
            object : ICompletionCallback<Any?> {
                override fun onSuccess(result: Any?) { navigated = true }
                override fun onFailure(error: AppShellError) {}
            })
        val intent = shadowOf(app).nextStartedActivity
        assertTrue(navigated)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/help", intent.dataString)
    }
}
