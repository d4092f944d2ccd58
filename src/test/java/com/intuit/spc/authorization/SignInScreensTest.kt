package com.intuit.spc.authorization

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.tabs.TabLayout
import com.intuit.spc.authorization.AuthTestSupport.newClient
import com.intuit.spc.authorization.AuthTestSupport.waitFor
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.resource.GoogleSSOResource
import com.intuit.spc.authorization.ui.signin.SignInConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.annotation.Config
import standin.identity.IdentityServerStandIn

/** Identifier-first sign-in through the screens, as the app starts it (J5, J6, J12 password, J13 contact-info check), and J16. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInScreensTest {
    private lateinit var standIn: IdentityServerStandIn
    private val actions = mutableListOf<String>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            actions += intent.action!!
        }
    }

    @Before
    fun setUp() {
        standIn = AuthTestSupport.startStandIn()
        standIn.addUser("jane", "jane@example.com", null, "Secret12")
        // No biometrics on this device, so no biometric sign-in is offered after signing in.
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
            receiver, IntentFilter().apply { addAction("ACTION_ON_SIGN_IN_SUCCESS"); addAction("ACTION_ON_SIGN_IN_FAILURE") }
        )
    }

    @After
    fun tearDown() = AuthTestSupport.stopStandIn(standIn)

    @Test
    fun identifierFirstSignInWithEmailAndPasswordSendsSignInSuccess() {
        val client = newClient()
        val configuration = SignInConfiguration().apply {
            enableOneIntuitAccountExperience(true)
            setIdentifierFirst(true)
            setDefaultPhoneNumberCountryCodes(arrayListOf("ca"))
        }
        val intent = client.buildAuthorizationClientActivityIntent(RuntimeEnvironment.getApplication(), configuration)
        val activity = Robolectric.buildActivity(AuthorizationClientActivity::class.java, intent).setup().visible().get()

        activity.findViewById<TabLayout>(R.id.identifierTabLayout).let { it.selectTab(it.getTabAt(1)) }
        activity.findViewById<EditText>(R.id.emailOrUsernameEditText).setText("jane@example.com")
        activity.findViewById<View>(R.id.signInButton).performClick()

        // evaluate_auth asks for the password: the verify-password screen comes up.
        waitFor { activity.findViewById<View>(R.id.passwordEditText)?.isShown == true }
        activity.findViewById<EditText>(R.id.passwordEditText).setText("Secret12")
        activity.findViewById<View>(R.id.continueButton).performClick()

        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
        assertEquals(AuthorizationState.SIGNED_IN, client.authorizationState)
    }

    @Test
    fun signInWithGoogleOpensTheGoogleSignInPage() {
        val client = newClient()
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val interaction = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction::class.java)
        ) { _, method, _ -> if (method.name == "getAuthorizationClient") client else null } as com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
        GoogleSSOResource(object : GoogleSSOResource.IGoogleSSOClient {
            override val customTabsCallback = androidx.browser.customtabs.CustomTabsCallback()
            override val authorizationClientActivityInteraction = interaction
            override val activity = activity
            override fun onGoogleSSOInitializationFailure(exception: Exception) = throw exception
        }).signInWithGoogle(true)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("http://127.0.0.1:18080/app/google-sign-in?response_type=code"))
    }
}
