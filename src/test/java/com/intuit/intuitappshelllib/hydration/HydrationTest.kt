package com.intuit.intuitappshelllib.hydration

import android.app.Application
import com.google.gson.Gson
import com.intuit.appshell.standin.ShellStandInServer
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.AbstractAuthenticationDelegate
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShellErrorCodes.HydrationErrorCode
import com.intuit.intuitappshelllib.appConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.config.EnvironmentType
import com.intuit.intuitappshelllib.eventBase.DefaultContextDelegate
import com.intuit.intuitappshelllib.util.UrlPerEnv
import com.intuit.spc.authorization.AuthTestSupport
import org.junit.Assert.assertEquals
import java.util.concurrent.TimeUnit
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/**
 * Both header getters return the same map, the async one as a fresh HashMap. The hydration URL
 * callback is never invoked.
 */
class HeadersAuth(private val headers: Map<String, String>) : AbstractAuthenticationDelegate() {
    override fun getAuthHeaderSync(): Map<String, String> = headers
    /**
     * The unchecked cast lets onSuccess take a map, although the callback is typed with a star
     * projection.
     */
    override fun getAuthHeaders(callback: ICompletionCallback<*>?) { (callback as ICompletionCallback<Any>).onSuccess(HashMap(headers)) }
    override fun retrieveWebSessionHydrationUrlAsync(urlToHydrate: String?, realmId: String?, callback: ICompletionCallback<*>?) {}
}

/**
 * Always completes with 'realm' and the given id; an empty id is how the tests model a missing
 * realm.
 */
class RealmContext(private val realmId: String) : DefaultContextDelegate() {
    override fun getRealmInfoAsync(completion: ICompletionCallback<IContextDelegate.RealmInfo>) {
        completion.onSuccess(IContextDelegate.RealmInfo("realm", realmId))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HydrationTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * ConfigManager is a shared instance and is reinitialised before each test, because one test
     * changes its shell config in place.
     */
    @Before
    fun setUp() = ConfigManager.getInstance().initConfig(appConfig(app))

    private fun hydrate(strategy: String, headers: Map<String, String>, realm: String): Pair<String?, AppShellError?> {
        val sandbox = AppSandbox().apply { authenticationDelegate = HeadersAuth(headers); contextDelegate = RealmContext(realm) }
        val config = Gson().fromJson("""{"hydrationStrategy": "$strategy"}""", HydrationConfig::class.java)
        var result: Pair<String?, AppShellError?>? = null
        // The web config argument is null here.
        HydrationManager(config, sandbox, null).hydrate(object : ICompletionCallback<String> {
            override fun onSuccess(url: String?) { result = (url ?: "finished") to null }
            override fun onFailure(error: AppShellError) { result = null to error }
        })
        // Returns only after one of the two callbacks has set result.
        AuthTestSupport.waitFor { result != null }
        return result!!
    }

    @Test
    fun hydrationNeedsAuthHeadersThenARealmThenAUrl() {
        // Strategy 'none' is expected to succeed without a URL, which hydrate reports as
        // 'finished'.
        assertEquals("finished", hydrate("none", mapOf("Authorization" to "t"), "r1").first)

        // With qbo, each case changes one input. Empty headers fail first, with Unauthorized
        // wrapping a cause of the same code; then an empty realm fails; then a missing URL.
        val noHeaders = hydrate("qbo", emptyMap(), "r1").second!!
        assertEquals(HydrationErrorCode.Unauthorized.value, noHeaders.mErrorCode)
        assertEquals(HydrationErrorCode.Unauthorized.value, noHeaders.mCausedBy!!.mErrorCode)

        val noRealm = hydrate("qbo", mapOf("Authorization" to "t"), "").second!!
        assertEquals(HydrationErrorCode.EmptyRealmOrHydrationUrl.value, noRealm.mErrorCode)
        assertEquals(app.getString(com.intuit.intuitappshelllib.R.string.missing_realm), noRealm.mMessage)

        // AppShellCoreConfig.json configures no QBO hydration URL.
        val noUrl = hydrate("qbo", mapOf("Authorization" to "t"), "r1").second!!
        assertEquals(app.getString(com.intuit.intuitappshelllib.R.string.missing_hydration_url), noUrl.mMessage)
    }

    @Test
    fun qboHydrationUrlIsPerEnvironmentWithTheRealm() {
        // Only E2E and PROD are set. %@ marks where the realm id goes.
        ConfigManager.getInstance().shellConfig.shellConfigProperties.qboHydrationUrl = UrlPerEnv().apply {
            E2E = "https://qbo-e2e.example/hydrate/%@"
            PROD = "https://qbo.example/hydrate/%@"
        }
        assertEquals("https://qbo-e2e.example/hydrate/r1", ConfigManager.getInstance().getQBOHydrationUrl(EnvironmentType.E2E, "r1"))
        // An environment without its own URL (PERF) falls back to PROD's.
        assertEquals("https://qbo.example/hydrate/r1", ConfigManager.getInstance().getQBOHydrationUrl(EnvironmentType.PERF, "r1"))
        // An empty realm gives null instead of a URL with an empty last segment.
        assertEquals(null, ConfigManager.getInstance().getQBOHydrationUrl(EnvironmentType.E2E, ""))
    }

    @Test
    fun signedInQboHydrationReachesTheHydrationServer() {
        val identity = AuthTestSupport.startStandIn().apply { addUser("jane", "jane@example.com", "+16135550100", "Secret12") }
        val shell = ShellStandInServer()
        System.setProperty(ConfigManager.QBO_HYDRATION_URL_PROPERTY, shell.url("/hydrate/%@"))
        try {
            val client = AuthTestSupport.newClient()
            AuthTestSupport.signIn(client, "jane", "Secret12")
            val headers = client.webRequestAuthorizationHeaders
            val result = hydrate("qbo", headers, "r1")

            assertEquals(null, result.second)
            // Waits up to 5 s for the request. The path shows r1 was substituted, and the header
            // shows the signed-in authorization was forwarded.
            val request = shell.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/hydrate/r1", request.path)
            assertEquals(headers["Authorization"], request.headers["Authorization"]!![0])
        } finally {
            System.clearProperty(ConfigManager.QBO_HYDRATION_URL_PROPERTY)
            shell.stop()
            AuthTestSupport.stopStandIn(identity)
        }
    }
}
