package ca.selviza.turbotaxuniversal.welcome

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.runUntil
import ca.selviza.turbotaxuniversal.startup.task.AuthorizationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.app.AppStandInServer
import standin.identity.IdentityServerStandIn

/** "Sign in" on the welcome screen: the sign-in UI, then the user-data fetch with its retries, then the main shell. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class SignInFlowTest {

    private lateinit var server: AppStandInServer
    private lateinit var identity: IdentityServerStandIn
    private val app get() = RuntimeEnvironment.getApplication() as TurboTaxUniversalApp

    @Before
    fun setUp() {
        server = AppStandInServer.start()
        identity = IdentityServerStandIn.start(18080)   // the sign-in client's servers (res/raw/config)
    }

    @After
    fun tearDown() {
        server.stop()
        identity.stop()
    }

    @Test
    fun signInThenUserDataRetriesThenMainShell() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.sign_in).performClick()
        var authUi: Intent? = null
        runUntil { authUi = shadowOf(app).nextStartedActivity; authUi != null }
        assertTrue(authUi!!.component!!.className.startsWith("com.intuit.spc.authorization"))

        // the sign-in SDK reports success; without a session the user-data call is refused (401): 1 try + 3 retries,
        // and Volley's default retry policy sends each refused (auth-failure) request once more: 8 GETs
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("ACTION_ON_SIGN_IN_SUCCESS"))
        runUntil { server.requests().size >= 8 && shadowOf(app).nextStartedActivity != null }
        assertEquals(List(8) { "GET /v1/users/me" }, server.requests())

        // user data arrives: the user is kept and the main shell replaces the welcome screen
        AuthorizationManager.getServiceCallbacks(true).successResponse(
            """{"userId":"42","email":{"address":"jane@example.com"},"fullName":[{"givenName":"Jane","surName":"Doe"}]}""",
            "id", "tag", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Jane", KoinHelper.appDataModel.authModel!!.givenName)
        assertFalse(SharedPreferencesUtil.getIsFirstLaunch(app))
        val shell = shadowOf(app).nextStartedActivity
        assertEquals(TTUActivity::class.java.name, shell.component!!.className)
        assertNotNull(Robolectric.buildActivity(TTUActivity::class.java, shell).setup().get().findViewById(R.id.content_webview))
    }
}
