/*
 * Checks the app shell's DefaultAnalyticsDelegate: the filters that fill event data and context,
 * the AdobeIntegrationFilter, the choice of event bus URL, and one full upload through the Segment
 * Analytics client to a ShellStandInServer. The delegate helper initialises ConfigManager with
 * appConfig, then takes the analytics delegate from a new AppSandbox whose context delegate is
 * OrgContextDelegate. The filters therefore see its org, scope and purpose values and its widget
 * info. ECS.NoValueProvided is the value a caller puts in to have a filter supply the field.
 */
package com.intuit.intuitappshelllib

import android.Manifest
import android.app.Application
import android.os.Looper
import com.intuit.appshell.standin.ShellStandInServer
import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.intuitappshelllib.Interface.IAnalyticsRequestBuilder
import com.intuit.intuitappshelllib.Interface.IAnalyticsResponseBuilder
import com.intuit.intuitappshelllib.analytics.AdobeIntegrationFilter
import com.intuit.intuitappshelllib.analytics.IAdobeAnalyticsCallback
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.config.EnvironmentType
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate
import com.intuit.intuitappshelllib.eventBase.DefaultContextDelegate
import com.segment.analytics.Analytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** A context delegate whose app gives org/scope/purpose, as a host app's does. */
class OrgContextDelegate : DefaultContextDelegate() {
    /**
     * Answers synchronously with three fixed values; the filter tests rely on "tax" for scope and
     * "prod" for purpose.
     */
    override fun getAdditionalContextInfo(callback: ICompletionCallback<Map<String, Any>>) {
        callback.onSuccess(mapOf("org" to "cg", "scope" to "tax", "purpose" to "prod"))
    }
    /**
     * These become widgetId "mydocs" and widgetVersion "2.0" in the filtered output.
     */
    override fun getWidgetInfo() = IContextDelegate.WidgetInfo("mydocs", "2.0")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * ConfigManager is initialised before the sandbox is built, and the cast asserts that a new
     * sandbox's analytics delegate is a DefaultAnalyticsDelegate.
     */
    private fun delegate(): DefaultAnalyticsDelegate {
        ConfigManager.getInstance().initConfig(appConfig(app))
        val sandbox = AppSandbox().apply { contextDelegate = OrgContextDelegate() }
        return sandbox.analyticsDelegate as DefaultAnalyticsDelegate
    }

    @Test
    fun trackedEventPassesFiltersAndIsUploadedThroughSegment() {
        val server = ShellStandInServer()
        // Grants INTERNET to the application so the Segment client can be built and can send.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        val delegate = delegate()
        // The event bus setting points the uploads at the stand-in; the host customises the builder and completes it.
        System.setProperty("intuit.eventbus.url", server.url("/v2/batch"))
        delegate.initSegment("write-key", ConfigManager.getInstance().appConfig, null, object : IAnalyticsRequestBuilder {
            override fun onComplete(builder: Analytics.Builder, callback: IAnalyticsResponseBuilder) {
                // A flush queue size of 1 makes a single event enough for a flush.
                callback.onComplete(builder.flushQueueSize(1))
            }
        })

        // org is passed as NoValueProvided, so the filters must fill it with "cg" from the context
        // delegate.
        delegate.trackEvent("Document Uploaded", mapOf<String, Any?>("screen" to "mydocs", "org" to ECS.NoValueProvided), null)
        var batch: ShellStandInServer.Request? = null
        // Up to 100 rounds: each round idles the looper, forces a flush and waits 100 ms for a
        // request. Requests to other paths are ignored, and a batch already found is kept.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Analytics.with(app).flush()
            batch = server.takeRequest(100, TimeUnit.MILLISECONDS)?.takeIf { it.path == "/v2/batch" } ?: batch
            if (batch != null) break
        }
        // Stops the server and clears the property before the assertions, so a failing assertion
        // leaves neither behind.
        server.stop()
        System.clearProperty("intuit.eventbus.url")

        val event = JSONObject(batch!!.body).getJSONArray("batch").getJSONObject(0)
        assertEquals("Document Uploaded", event.getString("event"))
        val properties = event.getJSONObject("properties")
        assertEquals("mydocs", properties.getString("widgetId"))
        assertEquals("cg", properties.getString("org"))
        // The context delegate's purpose reaches the event as event_sender_purpose.
        assertEquals("prod", properties.getString("event_sender_purpose"))
        assertNotNull(properties.getString("ivid"))
    }

    @Test
    fun filtersFillOnlyMissingFieldsAndKeepCallerValues() {
        val delegate = delegate()
        // The caller's "mine" for scope must survive. The placeholder for purpose must be replaced
        // with "prod".
        val data = delegate.applyFilters("Clicked", mutableMapOf("scope" to "mine", "purpose" to ECS.NoValueProvided),
            mutableMapOf("platform" to "ios"))

        // ECSFilter: a caller's value stays, a NoValueProvided placeholder is replaced.
        assertEquals("mine", data.eventData!!["scope"])
        assertEquals("prod", data.eventData!!["purpose"])
        // ShellFilter: a context value stays unless the event data holds the placeholder for it.
        assertEquals("ios", data.context!!["platform"])
        // Context scope comes from the context delegate, because the event data holds no
        // placeholder for it.
        assertEquals("tax", data.context!!["scope"])
        assertEquals("2.0", data.context!!["widgetVersion"])
    }

    @Test
    fun adobeFilterAddsVisitorIdOrPlaceholder() {
        // The callback has no visitor id, so the filter must fall back to the placeholder.
        val filter = AdobeIntegrationFilter(object : IAdobeAnalyticsCallback {
            override fun getAdobeVisitorID(): String? = null
        })
        val delegate = delegate().apply { addFilter(filter) }
        val data = delegate.applyFilters("Viewed", mutableMapOf("screen" to "home"), mutableMapOf())
        val options = data.eventData!!["options"] as Map<*, *>
        // The value is nested under options, then "Adobe Analytics", then marketingCloudVisitorId.
        assertSame(ECS.NoValueProvided, (options["Adobe Analytics"] as Map<*, *>)["marketingCloudVisitorId"])
    }

    @Test
    fun eventBusUrlDependsOnEnvironmentAndTopic() {
        val delegate = DefaultAnalyticsDelegate()
        // PROD with topic "shell" puts segment/shell into the path. QA with no topic gives the e2e
        // host and the plain /v2/batch path.
        assertEquals("https://eventbus.vendor.example/v2/segment/shell/batch", delegate.getEventBusProxyURL(EnvironmentType.PROD, "shell"))
        assertEquals("https://eventbus-e2e.vendor.example/v2/batch", delegate.getEventBusProxyURL(EnvironmentType.QA, null))
    }
}
