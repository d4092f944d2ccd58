package ca.selviza.turbotaxuniversal.welcome

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.runUntil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.intuit.fdp.android.documentservice.standin.DocumentServiceServer
import com.intuit.fdp.android.documentservice.utils.DOCUMENT_SERVICE_BASE_URL_PROPERTY
import com.intuit.spc.authorization.AuthTestSupport
import com.intuit.spc.authorization.AuthorizationClientActivity
import com.intuit.spc.authorization.handshake.AuthorizationState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import standin.app.AppStandInServer
import standin.identity.IdentityServerStandIn

/** Welcome "Sign in": the sign-in screens against the identity stand-in, the user's data, then the main shell. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class SignInFlowTest {

    private lateinit var identity: IdentityServerStandIn
    private lateinit var server: AppStandInServer
    private lateinit var jane: IdentityServerStandIn.User
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        identity = AuthTestSupport.startStandIn("PRODTAX")   // the app's identity environment
        server = AppStandInServer.start(identity)
        // The password here is the one signIn must finally enter.
        jane = identity.addUser("jane", "jane@example.com", null, "Secret12")
            .apply { identityRecord = mapOf("firstName" to "Jane", "lastName" to "Doe") }
        // Biometrics are reported unavailable, so the sign-in goes through the password screens.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
    }

    @After
    fun tearDown() {
        server.stop()
        AuthTestSupport.stopStandIn(identity, "PRODTAX")
    }

    /** The next activity of [type] the app starts (others are passed over). */
    private fun started(type: Class<*>): Intent {
        var intent: Intent? = null
        // nextStartedActivity consumes each entry, so activities passed over here are gone for
        // later calls.
        runUntil { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == type.name }
        return intent!!
    }

    /** The sign-in screen the app opens, given [identifier] and then each password (all but the last refused). */
    private fun signIn(identifier: String, vararg passwords: String): AuthorizationClientActivity {
        val screen = signInScreen()
        // The second tab is selected before the identifier is typed into the shared field.
        screen.findViewById<TabLayout>(R.id.identifierTabLayout).let { it.selectTab(it.getTabAt(1)) }
        screen.findViewById<EditText>(R.id.emailOrUsernameEditText).setText(identifier)
        screen.findViewById<View>(R.id.signInButton).performClick()
        passwords.forEachIndexed { i, password ->
            enterPassword(screen, password)
            // After each refused password, waits for the field's error before the next try. The
            // last password is not waited on; the caller checks where it leads.
            if (i < passwords.lastIndex) runUntil { screen.findViewById<TextInputLayout>(R.id.passwordTextInputLayout).error != null }
        }
        return screen
    }

    /** The sign-in screen the app opens. */
    private fun signInScreen(): AuthorizationClientActivity =
        Robolectric.buildActivity(AuthorizationClientActivity::class.java, started(AuthorizationClientActivity::class.java)).setup().visible().get()

    /** Waits for the password step and answers it with [password]. */
    private fun enterPassword(screen: AuthorizationClientActivity, password: String) {
        // The password field appears only after the identifier step. isShown also needs it
        // attached and visible.
        runUntil { screen.findViewById<View>(R.id.passwordEditText)?.isShown == true }
        screen.findViewById<EditText>(R.id.passwordEditText).setText(password)
        screen.findViewById<View>(R.id.continueButton).performClick()
    }

    private fun welcomeSignIn() =
        Robolectric.buildActivity(WelcomeActivity::class.java).setup().get().findViewById<View>(R.id.sign_in).performClick()

    /** The main shell the app goes on to, holding the user data of [user]. */
    private fun shellOf(user: IdentityServerStandIn.User): TTUActivity {
        val shell = Robolectric.buildActivity(TTUActivity::class.java, started(TTUActivity::class.java)).setup().visible().get()
        // The shell must hold the signed-in user's id, not a previous user's.
        assertEquals(user.userId, KoinHelper.appDataModel.authModel!!.userId)
        return shell
    }

    @Test
    fun wrongThenRightPasswordOpensTheShellWithTheUsersData() {
        welcomeSignIn()
        signIn("jane@example.com", "Wrong123", "Secret12")
        shellOf(jane)
        assertEquals("Jane" to "jane@example.com", KoinHelper.appDataModel.authModel!!.let { it.givenName to it.emailAddress })
    }

    @Test
    fun myDocsListsTheStoredDocument() {
        val docs = DocumentServiceServer()
        // The property is set before sign-in so the document service uses this server. finally
        // clears it even when an assertion fails.
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, docs.start())
        try {
            // Only the name is shown in the list; the three bytes are placeholder content.
            docs.add(JsonObject().apply { addProperty("name", "t4.jpg"); addProperty("documentType", "t4") }, ByteArray(3), "image/jpeg")
            welcomeSignIn()
            signIn("jane", "Secret12")
            val shell = shellOf(jane).apply { showListWidget() }
            // Queried afresh each time because the list and its first row only exist once
            // documents have loaded.
            val row = { shell.findViewById<RecyclerView>(R.id.smartdocs_doc_list)?.findViewHolderForAdapterPosition(0)?.itemView }
            runUntil { row() != null }
            assertEquals("t4.jpg", row()!!.findViewById<TextView>(R.id.smartdocs_doc_item_name).text.toString())
        } finally {
            docs.stop()
            System.clearProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
        }
    }

    @Test
    fun anotherUserSignsInAfterTheFirstIsSignedOut() {
        // jane's user data fails (1 try + 3 retries): the app signs her out and opens sign-in again
        server.failUserData(4)
        // max has no e-mail address, which is why welcome back asks him for one.
        val max = identity.addUser("max", null, null, "Maxim123")
        welcomeSignIn()
        signIn("jane", "Secret12")
        // signIn picks up the new sign-in screen the app opened after signing jane out.
        val screen = signIn("max", "Maxim123")
        runUntil { screen.findViewById<View>(R.id.skip_TV)?.isShown == true }   // welcome back asks max for an e-mail address
        screen.findViewById<View>(R.id.skip_TV).performClick()
        shellOf(max)
        assertEquals(AuthorizationState.SIGNED_IN, KoinHelper.authClient.authorizationState)
        assertEquals("max", KoinHelper.authClient.username)
        assertEquals(5, server.requests().count { it == "GET /v1/users/me" })   // jane's 4, then max's one
    }

    @Test
    fun afterSignOutTheUserSignsInAgainFromTheKnownDevicePage() {
        server.failUserData(4)   // jane's user data fails: the app signs her out and opens sign-in again
        welcomeSignIn()
        signIn("jane", "Secret12")
        // The sign-in screen opened after the sign-out remembers jane as the last user.
        val screen = signInScreen()
        assertEquals("jane", screen.findViewById<TextView>(R.id.lastSignedInUsernameTextView).text.toString())
        screen.findViewById<View>(R.id.lastSignedInUserLayout).performClick()
        enterPassword(screen, "Secret12")
        shellOf(jane)
        assertEquals(5, server.requests().count { it == "GET /v1/users/me" })   // 4 before the sign-out, one after
    }

    @Test
    fun userDataHostNotAnsweringSignsOutAndOpensSignInAgain() {
        // nothing listens at the user-data host: no HTTP answer, so the app retries, then signs jane out and opens sign-in again
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty(AppStandInServer.USER_DATA_URL_SETTING, "http://127.0.0.1:$closedPort")
        welcomeSignIn()
        signIn("jane", "Secret12")
        val screen = signInScreen()
        assertEquals("jane", screen.findViewById<TextView>(R.id.lastSignedInUsernameTextView).text.toString())
        // the host answers again: she signs in and reaches the shell
        System.setProperty(AppStandInServer.USER_DATA_URL_SETTING, server.url())
        screen.findViewById<View>(R.id.lastSignedInUserLayout).performClick()
        enterPassword(screen, "Secret12")
        shellOf(jane)
    }
}
