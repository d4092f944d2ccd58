package com.intuit.intuitappshelllib.eventBase

import android.app.Application
import android.os.Looper
import com.intuit.appshell.standin.ShellStandInServer
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.appConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.logging.managers.ConfigurationManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteLoggingTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun logGoesToTheOilEndpointWithContextAndDestinations() {
        val server = ShellStandInServer.onLowPort()
        val port = URL(server.url("/")).port
        val oilConfig = """{"oilVersion": "v2", "logging": {"appId": "app.test.logs", "levels": {"atLevelAndHigher": "INFO"},
            "providers": {"oil": {"type": "remote", "env": "qa", "endpoint": {"protocol": "http", "host": "127.0.0.1",
            "port": $port, "basepath": "/v2/log", "method": "POST"}, "reliableTransmission": {"intervalSeconds": 1}}}}}"""
        ConfigManager.getInstance().initConfig(appConfig(app))
        val sandbox = AppSandbox().apply { source = SandboxSource.APP }
        // As the host app does: its OIL configuration, set on its sandbox.
        sandbox.loggingDelegate = DefaultLoggingDelegate(sandbox, oilConfig)

        // The tag map is expected in the request body as JSON, next to added context such as the
        // platform.
        sandbox.loggingDelegate.log(LogLevelType.warn, "Upload slow", mapOf("screen" to "mydocs"))

        var body: String? = null
        // Up to 150 rounds of about 100 ms each, roughly 15 s. Requests to other paths, or without
        // this message, are skipped.
        for (i in 0 until 150) {
            shadowOf(Looper.getMainLooper()).idle()
            val request = server.takeRequest(100, TimeUnit.MILLISECONDS) ?: continue
            if (request.path == "/v2/log" && request.body.contains("Upload slow")) { body = request.body; break }
        }
        server.stop()

        // The body doubles as the assertion message, so a failure shows what was actually sent.
        assertTrue(body, body!!.contains("\"screen\":\"mydocs\""))
        assertTrue(body, body.contains("\"platform\":\"Android\""))
        // The app's destination alias, from its configuration's appId.
        assertTrue(body, body.contains("app.test.logs"))
    }

    @Test
    fun appLogReachesThePlainHttpLogServerThroughTheHostSetting() {
        val server = ShellStandInServer.onLowPort()
        // The app's OIL configuration (appId, apiKey, env) gives no endpoint: the host setting carries scheme and port.
        System.setProperty(ConfigurationManager.HOST_PROPERTY, server.url(""))
        ConfigManager.getInstance().initConfig(appConfig(app))
        val sandbox = AppSandbox().apply { source = SandboxSource.APP }
        sandbox.loggingDelegate = DefaultLoggingDelegate(sandbox, app.assets.open("OILConfig.json").reader().readText())

        sandbox.loggingDelegate.log(LogLevelType.error, "Sign-in failed", emptyMap())

        var request: ShellStandInServer.Request? = null
        // 450 rounds of up to 100 ms allow about 45 s, more than one 30 s send cycle.
        for (i in 0 until 450) { // the queue of the app's configuration sends every 30 s
            shadowOf(Looper.getMainLooper()).idle()
            request = server.takeRequest(100, TimeUnit.MILLISECONDS)?.takeIf { it.body.contains("Sign-in failed") }
            if (request != null) break
        }
        server.stop()
        System.clearProperty(ConfigurationManager.HOST_PROPERTY)
        // Undoes the app destination alias on the sandbox's logging delegate, so it does not carry
        // into later tests.
        sandbox.loggingDelegate.unregisterAppDestinationAlias()
        assertTrue(request!!.path, request.path == "/v2/log")
    }
}
