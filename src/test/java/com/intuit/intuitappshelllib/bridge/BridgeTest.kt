/*
 * Drives the native bridge end to end under Robolectric: a JS engine runs the page-side script,
 * and its messages go to the Bridge that the web view exposes. Recording delegates on the sandbox
 * capture what the native side delivers. setUp builds a fresh sandbox, web view, shell proxy and
 * Page for each test, with the Page built last because it reads the JSBridge interface from the
 * prepared web view. Page.run alternates between running the main looper's queued tasks and
 * replaying in the JS engine each new script the app evaluates in the web view, so native replies
 * travel back to the page. Tests then read page globals or the delegates' records.
 */
package com.intuit.intuitappshelllib.bridge

import android.app.Application
import android.content.MutableContextWrapper
import android.os.Looper
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.google.gson.Gson
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.sandbox.IWidgetEventDelegate
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.intuitappshelllib.extensionaction.ActionsHandled
import com.intuit.intuitappshelllib.extensionaction.BridgedAction
import com.intuit.intuitappshelllib.extensionaction.IBridgedExtensionDelegate
import com.intuit.intuitappshelllib.RecordingAnalytics
import com.intuit.intuitappshelllib.appConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.hydration.HydratedWebView
import com.intuit.intuitappshelllib.hydration.HydrationManager
import com.intuit.intuitappshelllib.hydration.WebSession
import com.intuit.intuitappshelllib.hydration.WebSessionConfig
import com.intuit.intuitappshelllib.webshell.WebSessionExtension
import com.intuit.intuitappshelllib.webshell.WebShellProxy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Keeps the level and message of each log call in order and drops tagInfo. It also records widget
 * destination aliases by widget id, and every other logging call does nothing, so tests can assert
 * on exactly what reached log.
 */
class RecordingLogging : ILoggingDelegate {
    val logs = mutableListOf<Pair<LogLevelType, String>>()
    val aliases = mutableMapOf<String, String>()
    override fun log(level: LogLevelType, message: String, tagInfo: Map<String, Any?>?) { logs += level to message }
    override fun logMultipleThrowables(level: LogLevelType, throwables: List<Throwable>, tagInfo: Map<String, Any?>?) {}
    override fun flush() {}
    override fun registerAppDestinationAlias(name: String) {}
    override fun registerWidgetDestinationAlias(widgetId: String, name: String) { aliases[widgetId] = name }
    override fun unregisterAppDestinationAlias() {}
    override fun unregisterWidgetDestinationAlias(widgetId: String) {}
}

/**
 * Records each widget event's name and data in arrival order and drops the context map, so
 * assertions compare only name and data pairs.
 */
class RecordingWidgetEvents : IWidgetEventDelegate {
    val events = mutableListOf<Pair<String?, Map<String, Any?>?>>()
    override fun handleEvent(eventName: String?, eventData: Map<String, Any?>?, context: Map<String, Any?>?) { events += eventName to eventData }
}

/**
 * Builds a WebSession from a WebSessionExtension parsed by Gson. The url and hydration values are
 * spliced into the JSON unescaped, so they must not contain quotes. The hydration strategy
 * defaults to 'none'.
 */
fun webSession(sandbox: ISandbox, url: String, hydration: String = "none"): WebSession {
    val extension = Gson().fromJson("""{"webShellConfig": {"webShellType": "intuit", "webShellUrl": "$url"},
        "hydrationConfig": {"hydrationStrategy": "$hydration"}}""", WebSessionExtension::class.java)
    val config = WebSessionConfig(extension)
    // The same sandbox, and the hydration and web parts of one config, go to both the
    // HydrationManager and the session.
    return WebSession(HydrationManager(config.hydrationConfig, sandbox, config.webConfig), sandbox, config)
}

/** The web page side of the bridge: js/MobileShell.js run in a JS engine, wired to the native bridge. */
class Page(private val webView: HydratedWebView) {
    /**
     * The runtime from which tests read page globals, such as result or rejected, after run
     * returns.
     */
    val js: V8 = V8.createV8Runtime()
    /**
     * The last evaluated script already replayed. It is compared by identity, so the same String
     * object is not run twice, while a new script with equal text still runs.
     */
    private var last: String? = null

    init {
        // The cast fails if nothing of type Bridge is registered under the name JSBridge on the
        // web view.
        val bridge = shadowOf(webView).getJavascriptInterface("JSBridge") as Bridge
        // Exposes JSBridge.msgToNative to the page. It passes its first argument as a string
        // straight to the native bridge and returns undefined.
        js.add("JSBridge", V8Object(js).registerJavaMethod(JavaCallback { _: V8Object?, params: V8Array ->
            bridge.msgToNative(params.getString(0)); null
        }, "msgToNative"))
        // Loads the page-side script from the app's assets only after JSBridge exists, so the
        // script can reach it from the start. The MobileShell global that the tests call comes
        // from this script.
        js.executeVoidScript(RuntimeEnvironment.getApplication().assets.open("js/MobileShell.js").readBytes().decodeToString())
    }

    /** Runs the app's queued work; each script the app gives the web view runs in the page. */
    fun run(script: String) {
        // The script runs first, so the messages it sends are queued on the main looper before the
        // loop drains it.
        js.executeVoidScript(script)
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one task at a time instead of idling everything at once, so each script the web
        // view evaluates is replayed before a later task can replace it. Replies that cause
        // further messages keep the loop going until the looper is idle.
        while (!looper.isIdle) {
            looper.runOneTask()
            // Only the most recent evaluated script is visible, hence the check after every single
            // task.
            val evaluated = shadowOf(webView).lastEvaluatedJavascript
            if (evaluated != null && evaluated !== last) {
                last = evaluated
                js.executeVoidScript(evaluated)
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BridgeTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val analytics = RecordingAnalytics()
    private val logging = RecordingLogging()
    private val widgetEvents = RecordingWidgetEvents()
    private lateinit var webView: HydratedWebView
    private lateinit var page: Page

    @Before
    fun setUp() {
        // Reinitialised before each test, so every test starts from the same shell configuration.
        ConfigManager.getInstance().initConfig(appConfig(app))
        val sandbox = AppSandbox().apply {
            analyticsDelegate = analytics
            loggingDelegate = logging
            widgetEventDelegate = widgetEvents
        }
        webView = HydratedWebView(MutableContextWrapper(app))
        // The proxy is built only for its effect on the web view; Page then reaches the bridge
        // through that web view.
        WebShellProxy(webSession(sandbox, "http://127.0.0.1/webshell"), sandbox, webView)
        page = Page(webView)
    }

    @Test
    fun pageGetsHostAppInfoThroughTheBridge() {
        // The answer comes back asynchronously, so result is set only once run has replayed the
        // native reply in the page.
        page.run("MobileShell.sendMessage('context', 'getHostAppInfo').then(function (info) { result = info.appName; });")
        assertEquals("Test App", page.js.getString("result"))
    }

    @Test
    fun messagesReachTheSandboxDelegates() {
        // Each message carries a context with widgetId. The analytics event data is itself a JSON
        // string, and the level name 'exception' is expected to arrive as LogLevelType.error.
        page.run("""
            MobileShell.sendMessage('analytics', 'trackEvent', {eventName: 'Viewed', eventData: '{"screen":"home"}'}, {widgetId: 'w1'});
            MobileShell.sendMessage('widgetEvent', 'handle', {name: 'documentSaved', data: 'doc-7'}, {widgetId: 'w1'});
            MobileShell.sendMessage('logging', 'log', {levelName: 'exception', message: 'boom'}, {widgetId: 'w1'});
        """)
        assertEquals("Viewed", analytics.events.single().first)
        // The widget event's data reaches the delegate wrapped under the key eventData.
        assertEquals("documentSaved" to mapOf("eventData" to "doc-7"), widgetEvents.events.single())
        assertEquals(LogLevelType.error to "boom", logging.logs.single())
    }

    @Test
    fun badMessagesRejectThePagePromise() {
        // An unknown category, the notification category and an analytics message without a
        // context are all expected to be rejected. The joined order shows the rejections are
        // handled in the order the messages were sent.
        page.run("""
            rejected = [];
            ['nope', 'notification'].forEach(function (category) {
                MobileShell.sendMessage(category, 'any', {x: '1'}).then(null, function () { rejected.push(category); });
            });
            MobileShell.sendMessage('analytics', 'trackEvent', {eventName: 'NoContext'}).then(null, function () { rejected.push('analytics'); });
        """)
        assertEquals("nope,notification,analytics", page.js.executeStringScript("rejected.join(',')"))
        // The context-less analytics message must not reach the analytics delegate at all.
        assertEquals(0, analytics.events.size)
    }

    @Test
    fun bridgedExtensionActionsGoToTheDelegateRegisteredForThem() {
        // Claims only docs/open and answers it with 'opened ' plus the data field, so the
        // docs/delete request below has no handler.
        val delegate = object : IBridgedExtensionDelegate {
            override fun actionNamesHandled() = listOf(ActionsHandled("docs", "open"))
            override fun handleBridgedAction(bridgedAction: BridgedAction, context: MutableMap<String, Any?>, callback: ICompletionCallback<Any>) {
                callback.onSuccess("opened " + bridgedAction.data["data"])
            }
        }
        // Registration is on the shared AppShell instance, so the finally block removes it and
        // later tests are unaffected.
        AppShell.getInstance().registerBridgedExtensionDelegate(delegate)
        try {
            // getEmbeddedAppInfo is expected to answer with a JSON string listing the handled
            // actions, here only 'open', which the page parses.
            page.run("""
                MobileShell.sendMessage('extensionAction', 'invokeAction', {nameSpace: 'docs', action: 'open', data: 'doc-7'})
                    .then(function (r) { opened = r; });
                MobileShell.sendMessage('extensionAction', 'invokeAction', {nameSpace: 'docs', action: 'delete', data: 'doc-7'})
                    .then(null, function () { refused = true; });
                MobileShell.sendMessage('extensionAction', 'getEmbeddedAppInfo')
                    .then(function (info) { handled = JSON.parse(info).extensionActionsHandled[0].action; });
            """)
        } finally {
            AppShell.getInstance().unregisterBridgedExtensionDelegate(delegate)
        }
        assertEquals("opened doc-7", page.js.getString("opened"))
        // refused is a JS boolean, read back as a Boolean true.
        assertEquals(true, page.js.get("refused"))
        assertEquals("open", page.js.getString("handled"))
    }

    @Test
    fun nativePromiseIsAnsweredByThePage() {
        var result: Any? = null
        var error: AppShellError? = null
        // The callback fires once the page settles the promise. run('') only drains the looper, so
        // the evaluated script reaches the JS engine.
        WebPromiseHelper.evaluateJavaScriptPromise("Promise.resolve(41 + 1)", webView) { value, e -> result = value; error = e }
        page.run("")
        assertEquals(null, error)
        // Bridge payload values are flattened to strings.
        assertEquals("42", result)
    }

    @Test
    fun nativePromiseAnsweredAfterItTimedOutReportsOnlyTheTimeout() {
        val answers = mutableListOf<Pair<Any?, AppShellError?>>()
        // The promise stays pending. Its resolve function is kept as a page global, so the test
        // can settle it after the timeout.
        WebPromiseHelper.evaluateJavaScriptPromise("new Promise(function (resolve) { answerLater = resolve; })", webView) { value, e -> answers += value to e }
        page.run("")
        // Advances the main looper clock by the configured request timeout, so the timeout fires
        // before any answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigManager.getInstance().requestTimeOutInterval))
        // The late answer still travels back through the bridge. answers.single() requires that
        // the callback fired exactly once, and with the timeout error.
        page.run("answerLater(42);")
        assertEquals(AppShellErrorCodes.WebShellErrorCode.PromiseTimedOut.value, answers.single().second!!.mErrorCode)
    }
}
