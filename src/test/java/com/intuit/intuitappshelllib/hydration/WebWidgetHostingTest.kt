/*
 * Drives the app shell's web widget path under Robolectric against a local HTTP server. A
 * configuration JSON declares one web session and one "mydocs" widget, and the singleton shell is
 * initialized with recording delegates. Tests then start a WebSession by hand, run the served page
 * script in its web view through Page, and create and load the widget in that session. The main
 * looper must be idled after startup before the web view is read, and the prepared session must be
 * on the inactive list before createWidget, or a new session is made instead. tearDown stops the
 * server and uninitializes the shell after every test.
 */
package com.intuit.intuitappshelllib.hydration

import android.app.Application
import android.os.Looper
import com.intuit.appshell.standin.ShellStandInServer
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.callbacks.IPreloadWidgetListener
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric
import com.intuit.appshellwidgetinterface.widget.IWidget
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.intuitappshelllib.RecordingPerformance
import com.intuit.intuitappshelllib.appConfig
import com.intuit.intuitappshelllib.bridge.Page
import com.intuit.intuitappshelllib.bridge.RecordingLogging
import com.intuit.intuitappshelllib.bridge.RecordingWidgetEvents
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.spc.authorization.AuthTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebWidgetHostingTest {
    /**
     * Robolectric's application, used both for the shell's app config and for reading resource
     * strings.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Serves the web shell page, the plugin list the page reports and hydration answers; every URL
     * a test expects is built with server.url(path).
     */
    private val server = ShellStandInServer()

    /**
     * AppShell is reached through getInstance in every test, so it is uninitialized here to keep
     * one test's configuration and sandbox from reaching the next.
     */
    @After
    fun tearDown() {
        server.stop()
        AppShell.getInstance().unInitialize()
    }

    /**
     * One plugin "docs" with one web session (a web shell of the given type and URL, hydration
     * strategy "none") and one web widget "mydocs" 1.0 for android that asks for the same strategy
     * and web shell type; WebSessionConfig.match compares exactly these fields, as the last test
     * shows.
     */
    private fun shellConfig(url: String) = """{"appName": "test", "pluginsConfig": [{"id": "docs",
        "extensions": {"webSessions": [{"webShellConfig": {"webShellType": "intuit", "webShellUrl": "$url"},
                                        "hydrationConfig": {"hydrationStrategy": "none"}}]},
        "widgets": {"mydocs": {"1.0": {"descriptor": {"widgetType": "web", "supportedPlatforms": ["android"],
            "platformConfiguration": {"hydrationStrategy": "none", "supportedWebShells": ["intuit"]}}}}}}]}"""

    /** The shell, with recording delegates, after loading the given shell configuration. */
    private fun shellLoadedWith(config: String): AppShell {
        val shell = AppShell.getInstance()
        // The recorders made here are never read by the tests that use this helper; tests that
        // assert on events, logs or metrics build their own sandbox and keep references.
        shell.initialize(appConfig(app), AppSandbox().apply { widgetEventDelegate = RecordingWidgetEvents(); performanceDelegate = RecordingPerformance(); loggingDelegate = RecordingLogging() })
        // Callers read shell.webSessionManager.webSessions right after this, and those sessions
        // come from the configuration loaded here.
        shell.loadShellConfiguration(config)
        return shell
    }

    private fun createMydocsWidget(shell: AppShell): IWidget {
        var widget: IWidget? = null
        // The widget is read as soon as createWidget returns, so the callback has to have run by
        // then; if it had not, widget would still be null and the !! would throw a
        // NullPointerException. A failure becomes an AssertionError carrying the error text.
        shell.createWidget("mydocs", object : IWidgetCallback {
            override fun onSuccess(result: IWidget) { widget = result }
            override fun onFailure(error: AppShellError) { throw AssertionError(error.toString()) }
        })
        return widget!!
    }

    /** Loads the widget with a year property and lets the page answer; returns the loaded view. */
    private fun loadIntoPage(widget: IWidget, page: Page): Any? {
        var loadedView: Any? = null
        // The first and third arguments are null, and the initial properties carry one "year"
        // entry; a load failure is turned into an AssertionError.
        widget.load(null, WidgetLoadInitialProperties(mapOf("year" to "2024")), null, object : ICompletionCallback<Any> {
            override fun onSuccess(result: Any?) { loadedView = result }
            override fun onFailure(error: AppShellError) { throw AssertionError(error.toString()) }
        })
        // Running an empty script gives the page its turn to answer the load; the view is read
        // only after that.
        page.run("")
        // Can still be null if the page did not answer; every caller asserts that it is not.
        return loadedView
    }

    @Test
    fun webWidgetIsCreatedInAPreparedSessionAndLoadedIntoTheWebShell() {
        val widgetEvents = RecordingWidgetEvents()
        val logging = RecordingLogging()
        val performance = RecordingPerformance()
        val shell = AppShell.getInstance()
        // References to the recorders are kept so that logging aliases, widget events and
        // performance metrics can be checked at the end.
        shell.initialize(appConfig(app), AppSandbox().apply { widgetEventDelegate = widgetEvents; performanceDelegate = performance; loggingDelegate = logging })
        shell.loadShellConfiguration(shellConfig(server.url("/webshell")))

        // The web session: no hydration, then the web shell URL loaded into a web view with the bridge.
        val sessionConfig = shell.webSessionManager.webSessions.single()
        // The session is built from the single parsed session config: HydrationManager gets its
        // hydration config, the sandbox and its web config, and the session gets the same sandbox
        // and config.
        val session = WebSession(HydrationManager(sessionConfig.hydrationConfig, shell.appSandbox, sessionConfig.webConfig), shell.appSandbox, sessionConfig)
        var started: WebSession? = null
        // The first argument is the parallel flag (the hydration host test passes both values).
        // Success is kept in started and failure is ignored, so a failed startup shows only as
        // started still being null at the assertion below.
        session.startup(false, object : ICompletionCallback<WebSession> {
            override fun onSuccess(result: WebSession) { started = result }
            override fun onFailure(error: AppShellError) {}
        })
        // Runs the main-thread work queued by startup, so the web view exists and its last loaded
        // URL can be checked.
        shadowOf(Looper.getMainLooper()).idle()
        val webView = session.webShellProxy.webView
        assertEquals(server.url("/webshell"), shadowOf(webView).lastLoadedUrl)

        // The page the stand-in host serves runs in the page once the bridge is there; it reports "loaded" with the
        // shell's plugins: each plugin's OIL app id becomes its widgets' log destination.
        server.webShellPlugins = """[{"id": "docs", "widgets": {"mydocs": {}}, "extendedProperties": {"loggingV2": {"oil": {"appId": "docs.oil"}}}}]"""
        val page = Page(webView)
        // Fetches the page over HTTP and runs only the text between its first script tags; if a
        // tag were missing, substringAfter and substringBefore would return the whole text.
        page.run(URL(server.url("/webshell")).readText().substringAfter("<script>").substringBefore("</script>"))
        // Startup success is checked only after the page has run and reported.
        assertEquals(session, started)
        assertEquals(mapOf("mydocs" to "docs.oil"), logging.aliases)
        // With the started session on the inactive list, createWidget can place the widget in it;
        // the no-hydration test below shows the branch where no session is ready.
        shell.webSessionManager.inActiveWebSessionList.add(session)

        val widget = createMydocsWidget(shell)
        assertEquals("mydocs", widget.widgetId)

        assertNotNull(loadIntoPage(widget, page))
        // single() fails unless exactly one widget event was recorded; that event is
        // "widgetLoaded" with the widget id as its data.
        assertEquals("widgetLoaded" to mapOf("eventData" to "mydocs"), widgetEvents.events.single())
        // Created by "mydocs", ended by "mydocs@1.0": the create-and-load timer is one metric.
        assertTrue(performance.sent.any { (it.metric as PerformanceMetric).mName == "CreateAndLoadWidget" })
    }

    @Test
    fun webWidgetThatCouldNotPreloadCanStillBeLoaded() {
        val shell = shellLoadedWith(shellConfig(server.url("/webshell")))
        val sessionConfig = shell.webSessionManager.webSessions.single()
        val session = WebSession(HydrationManager(sessionConfig.hydrationConfig, shell.appSandbox, sessionConfig.webConfig), shell.appSandbox, sessionConfig)
        session.startup(false, object : ICompletionCallback<WebSession> {
            override fun onSuccess(result: WebSession) {}
            override fun onFailure(error: AppShellError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        val page = Page(session.webShellProxy.webView)
        page.run(URL(server.url("/webshell")).readText().substringAfter("<script>").substringBefore("</script>"))
        shell.webSessionManager.inActiveWebSessionList.add(session)
        val widget = createMydocsWidget(shell)

        // The intuit web shell cannot preload a widget; the widget is then loaded the usual way.
        var preloadError: AppShellError? = null
        // The error is read right after preload returns, so preloadError!! fails the test if the
        // error callback had not run by then.
        widget.preload(object : IPreloadWidgetListener {
            override fun onWidgetPreloaded(widget: IWidget) {}
            override fun onWidgetPreloadError(error: AppShellError) { preloadError = error }
        })
        // The codes are compared by their numeric value, read from the error's mErrorCode.
        assertEquals(AppShellErrorCodes.AppShellErrorCode.OperationNotSupported.value, preloadError!!.mErrorCode)
        assertNotNull(loadIntoPage(widget, page))
    }

    @Test
    fun webAppSessionIsReadBesideTheWebShellSession() {
        // The replace puts a web app session in front of the web shell session in the same
        // webSessions array, so two sessions are parsed, in that order.
        val shell = shellLoadedWith(shellConfig(server.url("/webshell")).replace("""[{"webShellConfig"""",
            """[{"webAppConfig": {"webAppName": "docs", "webAppUrl": "${server.url("/webapp")}"}}, {"webShellConfig""""))
        val webConfigs = shell.webSessionManager.webSessions.map { it.webConfig }
        // Only the classes of the web configs are compared, in order: the web app config first,
        // then the web shell config.
        assertEquals(listOf(com.intuit.intuitappshelllib.WebApp.WebAppConfig::class.java, WebShellConfig::class.java), webConfigs.map { it.javaClass })
    }

    @Test
    fun widgetWhoseSessionDeclaresNoHydrationGetsANewSession() {
        // The regex drops the comma and the session's hydrationConfig object; the widget's
        // hydrationStrategy is a plain field, not an object, so it stays. [^}]* works only because
        // that object holds no nested braces.
        val shell = shellLoadedWith(shellConfig(server.url("/webshell")).replace(Regex(""",\s*"hydrationConfig": \{[^}]*}"""), ""))
        assertEquals(null, shell.webSessionManager.webSessions.single().hydrationConfig)

        // No session is prepared, so one is made for the widget: it loads the web shell and waits for the page, which
        // never answers here.
        var error: AppShellError? = null
        // No session has been added to the inactive list, so a new one is made for the widget.
        shell.createWidget("mydocs", object : IWidgetCallback {
            override fun onSuccess(result: IWidget) {}
            override fun onFailure(failure: AppShellError) { error = failure }
        })
        // Moves the main looper's clock forward by exactly the configured request timeout, so the
        // wait for the page, which never answers here, runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigManager.getInstance().requestTimeOutInterval))
        // error!! fails the test if no failure came in that time; the message has to match the
        // app's timeout string resource.
        assertEquals(app.getString(com.intuit.intuitappshelllib.R.string.web_shell_timeout), error!!.mMessage)
    }

    @Test
    fun qboSessionLoadsTheWebShellFromTheHostItsHydrationGives() {
        val shell = AppShell.getInstance()
        shell.initialize(appConfig(app), AppSandbox().apply {
            // The sandbox gets an "Authorization" header and the realm "r1" through its
            // authentication and context delegates, besides the usual recorders.
            authenticationDelegate = HeadersAuth(mapOf("Authorization" to "t")); contextDelegate = RealmContext("r1")
            widgetEventDelegate = RecordingWidgetEvents(); performanceDelegate = RecordingPerformance(); loggingDelegate = RecordingLogging()
        })
        // Points hydration at the local server; the property is cleared in finally so it does not
        // stay set for other tests.
        System.setProperty(ConfigManager.QBO_HYDRATION_URL_PROPERTY, server.url("/hydrate/%@"))
        // Makes a new config and session on every call from the same JSON, starts it with the
        // given parallel flag, and returns the first URL the web view loads; a startup failure
        // throws an AssertionError.
        fun loadedUrl(parallel: Boolean): String {
            val config = WebSessionConfig(com.google.gson.Gson().fromJson("""{"webShellConfig": {"webShellType": "qbo",
                "webShellUrl": "https://qbo.example.com/webshell"}, "hydrationConfig": {"hydrationStrategy": "qbo"}}""",
                com.intuit.intuitappshelllib.webshell.WebSessionExtension::class.java))
            val session = WebSession(HydrationManager(config.hydrationConfig, shell.appSandbox, config.webConfig), shell.appSandbox, config)
            session.startup(parallel, object : ICompletionCallback<WebSession> {
                override fun onSuccess(result: WebSession) {}
                override fun onFailure(error: AppShellError) { throw AssertionError(error.toString()) }
            })
            // Polls because hydration goes over HTTP; webShellProxy may not exist yet, hence the
            // ?. operators, and the wait ends as soon as any URL has been loaded.
            AuthTestSupport.waitFor { session.webShellProxy?.let { shadowOf(it.webView).lastLoadedUrl } != null }
            return shadowOf(session.webShellProxy.webView).lastLoadedUrl
        }
        try {
            // A hydration that names no host leaves the web shell where it is.
            assertEquals("https://qbo.example.com/webshell", loadedUrl(false))
            // One that names a host moves the web shell there, in parallel mode too.
            server.qboBaseUrl = server.url("")
            // After qboBaseUrl is set, the hydration answer names the server's own root, so the
            // web shell is expected at the server's /webshell instead of the configured host.
            assertEquals(server.url("/webshell"), loadedUrl(true))
        } finally {
            System.clearProperty(ConfigManager.QBO_HYDRATION_URL_PROPERTY)
        }
    }

    @Test
    fun sessionMatchesWidgetsOfItsShellAndHydration() {
        // The session's strategy is "qbo" and its target alias is "main"; each widget below is
        // matched against these two values and its list of supported web shells.
        val config = WebSessionConfig(com.google.gson.Gson().fromJson("""{"webShellConfig": {"webShellType": "qbo", "webShellUrl": "u"},
            "hydrationConfig": {"hydrationStrategy": "qbo", "hydrationTargetUrlAlias": "main"}}""", com.intuit.intuitappshelllib.webshell.WebSessionExtension::class.java))
        fun widget(strategy: String?, alias: String?, vararg shells: String) = WidgetDescriptor().apply {
            platformConfiguration = WidgetDescriptor.PlatformConfiguration().apply {
                hydrationStrategy = strategy; hydrationTargetUrlAlias = alias; supportedWebShells = shells.toList()
            }
        }
        // The strategy is compared without regard to case, a widget with no alias still matches,
        // and the session's shell type only has to be one of the widget's shells.
        assertTrue(config.match(widget("QBO", null, "intuit", "qbo")))
        // The alias is compared without regard to case too: "MAIN" matches "main".
        assertTrue(config.match(widget("qbo", "MAIN", "qbo")))
        // A different alias fails even when the strategy and shell match.
        assertFalse(config.match(widget("qbo", "other", "qbo")))
        // A widget that names no strategy does not match.
        assertFalse(config.match(widget(null, null, "qbo")))
        // A widget whose shell list lacks the session's shell type does not match.
        assertFalse(config.match(widget("qbo", null, "mint")))
        // A WebWidgetDescriptor with nothing set does not match either.
        assertFalse(config.match(WebWidgetDescriptor()))
    }
}
