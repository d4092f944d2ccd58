/*
 * Drives AuthorizationClientActivity under Robolectric the way the app opens it, against an
 * IdentityServerStandIn set up with one user for each test. Each test builds the activity from a
 * configuration through the client's intent, fills views by id, clicks, and uses waitFor to wait
 * until a screen is shown or a broadcast arrives. Results are read from the local broadcasts that
 * receiver collects in actions, and from the user records held by standIn. The helpers chain
 * together: startSignIn submits the identifier, enterPassword waits for the password screen and
 * submits, and enterCode waits until both the code field and the code itself exist. Some tests
 * instead hook a bare FragmentActivity to check which intent gets started.
 */
package com.intuit.spc.authorization

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.DialogInterface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.intuit.iip.fido.android.FidoSuggestBiometricFragment
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType
import com.intuit.spc.authorization.mfa.data.IdentityConfirmationType
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.VoiceConfirmationType
import com.intuit.spc.authorization.mfa.data.EmailConfirmationType
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoTestApplication
import com.intuit.iip.fido.android.reg.FidoRegFragment
import android.app.DatePickerDialog
import org.robolectric.shadows.ShadowDialog
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView
import com.intuit.spc.authorization.ui.common.view.validatededittext.ValidatedEditText
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.tabs.TabLayout
import com.intuit.spc.authorization.AuthTestSupport.newClient
import com.intuit.spc.authorization.AuthTestSupport.signIn
import com.intuit.spc.authorization.AuthTestSupport.waitFor
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.resource.GoogleSSOResource
import com.intuit.spc.authorization.ui.signin.SignInConfiguration
import com.intuit.spc.authorization.ui.signin.SignInFragment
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

/**
 * The screens as the app starts them: identifier-first sign-in (password, codes, select account, phone proofing,
 * identity proofing, consent, update password, collect contact info; contact-info check and welcome back; biometric
 * offer), classic sign-in with captcha, account recovery, the shake debug menu, sign-up, step-up and Google SSO.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInScreensTest {
    /**
     * A new instance is made for each test in setUp, so test changes to users and settings stay
     * local to that test.
     */
    private lateinit var standIn: IdentityServerStandIn
    private lateinit var client: AuthorizationClient   // the app holds its client; the screens find it by slot
    /**
     * A getter rather than a stored field, so each access takes the shadow of the BiometricManager
     * of the application that is currently running.
     */
    private val biometrics get() = Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
    /**
     * Actions are kept in arrival order, and tests compare the whole list, so an extra or
     * unexpected broadcast fails the test.
     */
    private val actions = mutableListOf<String>()
    /**
     * The filter matches by action alone, so every intent delivered here carries an action.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            actions += intent.action!!
        }
    }

    @Before
    fun setUp() {
        standIn = AuthTestSupport.startStandIn()
        // With no phone number on file, no phone step comes up unless a test sets one.
        standIn.addUser("jane", "jane@example.com", null, "Secret12")
        client = newClient()
        // No biometrics on this device, so no biometric sign-in is offered after signing in.
        biometrics.setCanAuthenticate(false)
        // Registered on LocalBroadcastManager, so only in-process broadcasts arrive; each name
        // gets the ACTION_ON_ prefix, so SIGN_IN_SUCCESS becomes ACTION_ON_SIGN_IN_SUCCESS.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
            receiver, IntentFilter().apply {
                listOf("SIGN_IN_SUCCESS", "SIGN_IN_FAILURE", "SIGN_UP_SUCCESS", "USER_UPDATE_SUCCESS", "STEP_UP_SUCCESS").forEach { addAction("ACTION_ON_$it") }
            }
        )
    }

    @After
    fun tearDown() = AuthTestSupport.stopStandIn(standIn)

    /**
     * setup() takes the activity through create, start and resume, and visible() attaches its
     * window, so isShown and performClick behave as on a device.
     */
    private fun open(configuration: BaseFlowConfiguration): AuthorizationClientActivity =
        Robolectric.buildActivity(AuthorizationClientActivity::class.java,
            client.buildAuthorizationClientActivityIntent(RuntimeEnvironment.getApplication(), configuration)).setup().visible().get()

    /**
     * Returns the activity after the password Secret12 has been submitted, ready for whatever
     * screen follows.
     */
    private fun signInWithEmailAndPassword() = startSignIn().also { enterPassword(it) }

    /** Identifier-first sign-in with jane's e-mail address (or another identifier). */
    private fun startSignIn(identifier: String = "jane@example.com"): AuthorizationClientActivity {
        // Identifier-first sign-in, with Canada as the default phone country code.
        val activity = open(SignInConfiguration().apply {
            enableOneIntuitAccountExperience(true)
            setIdentifierFirst(true)
            setDefaultPhoneNumberCountryCodes(arrayListOf("ca"))
        })
        // The second tab is selected before any typing, so the identifier goes into
        // emailOrUsernameEditText.
        activity.findViewById<TabLayout>(R.id.identifierTabLayout).let { it.selectTab(it.getTabAt(1)) }
        activity.findViewById<EditText>(R.id.emailOrUsernameEditText).setText(identifier)
        // Checks that the button reads the sign_in string before clicking it.
        assertEquals(activity.getString(R.string.sign_in), activity.findViewById<TextView>(R.id.signInButton).text.toString())
        activity.findViewById<View>(R.id.signInButton).performClick()
        return activity
    }

    /** evaluate_auth asks for the password: the verify-password screen comes up. */
    private fun enterPassword(activity: AuthorizationClientActivity, password: String = "Secret12") {
        // The safe call covers the time before the password screen exists, and comparing to true
        // treats a missing view as not shown.
        waitFor { activity.findViewById<View>(R.id.passwordEditText)?.isShown == true }
        activity.findViewById<EditText>(R.id.passwordEditText).setText(password)
        // Confirms the password field masks what is typed.
        assertTrue(activity.findViewById<EditText>(R.id.passwordEditText).transformationMethod is PasswordTransformationMethod)
        activity.findViewById<View>(R.id.continueButton).performClick()
    }

    /**
     * The code lambda is polled until it returns non-null, because the code exists only after the
     * server sends it; it is called again for setText.
     */
    private fun enterCode(activity: AuthorizationClientActivity, code: () -> String?) {
        waitFor { activity.findViewById<View>(R.id.codeEntryEditText)?.isShown == true && code() != null }
        activity.findViewById<EditText>(R.id.codeEntryEditText).setText(code())
    }

    @Test
    fun identifierFirstSignInWithEmailAndPasswordSendsSignInSuccess() {
        val activity = startSignIn()
        // The banner shows each logo item as one solid shape, in colours that tell them apart.
        val logos = activity.findViewById<ViewGroup>(R.id.oneIntuitAnimationView).getChildAt(1) as ViewGroup
        // The number of distinct fill colours must equal the number of logo items, so no two items
        // share a colour; the cast fails if a background is not a GradientDrawable.
        assertEquals(OneIntuitAccountLogoItem.values().size,
            logos.children.map { (it.background as GradientDrawable).color!!.defaultColor }.distinct().count())
        enterPassword(activity)
        waitFor { actions.isNotEmpty() }
        // Exactly one broadcast must arrive, and it must be sign-in success.
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
        assertEquals(AuthorizationState.SIGNED_IN, client.authorizationState)
    }

    @Test
    fun onADeviceWithBiometricsSignInOffersBiometricSignIn() {
        // Turns biometrics back on for this test only, overriding setUp.
        biometrics.setCanAuthenticate(true)
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        val activity = signInWithEmailAndPassword()
        // The test passes once a FidoSuggestBiometricFragment is attached to the activity.
        waitFor { activity.supportFragmentManager.fragments.any { it is FidoSuggestBiometricFragment } }
    }

    @Test
    fun welcomeBackAsksAUserWithoutAnEmailAddressForOne() {
        // The record loses its e-mail address, so sign-in has to use the username; the same object
        // is read at the end to see the address that was saved.
        val jane = standIn.findUser("jane").apply { email = null }
        val activity = startSignIn("jane").also { enterPassword(it) }
        waitFor { activity.findViewById<View>(R.id.email_edit_text)?.isShown == true }
        activity.findViewById<EditText>(R.id.email_edit_text).setText("jane@example.com")
        activity.findViewById<EditText>(R.id.confirm_email_edit_text).setText("jane@example.com")
        // The continue button enables only after both e-mail fields are filled in, so the test
        // waits for it.
        waitFor { activity.findViewById<View>(R.id.wb_continue_Button).isEnabled }
        activity.findViewById<View>(R.id.wb_continue_Button).performClick()
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
        assertEquals("jane@example.com", jane.email)
    }

    @Test
    fun anEmailOfTwoAccountsLetsTheUserPickOne() {
        // A second account shares the e-mail address, so the account list should show two rows.
        standIn.addUser("jane.work", "jane@example.com", null, "Work1234")
        val activity = startSignIn()
        waitFor { activity.findViewById<ViewGroup>(R.id.accountsLayout)?.childCount == 2 }
        // Picks the row labelled jane.work; the password Work1234 belongs only to that account.
        activity.findViewById<ViewGroup>(R.id.accountsLayout).children
            .first { it.findViewById<TextView>(R.id.displayNameTextView).text == "jane.work" }.performClick()
        enterPassword(activity, "Work1234")
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
    }

    @Test
    fun secondStepOffersTextVoiceOrEmailAndTakesTheTextedCode() {
        // Turning on two-step verification with a phone number makes the challenge list appear
        // after the password.
        val jane = standIn.findUser("jane").apply { twoStepVerification = true; phone = "+16135550100" }
        val activity = signInWithEmailAndPassword()
        waitFor { activity.findViewById<View>(R.id.challengeListView)?.isShown == true }
        val options = activity.findViewById<View>(R.id.challengeListView)
        // Option views are tagged with their confirmation-type class; voice and e-mail must be
        // present, and then SMS is chosen.
        listOf(VoiceConfirmationType::class, EmailConfirmationType::class).forEach { assertNotNull(options.findViewWithTag<View>(it)) }
        options.findViewWithTag<View>(SMSConfirmationType::class).performClick()
        enterCode(activity) { standIn.codeSent(jane, "SMS") }
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
    }

    @Test
    fun secondStepByEmailTakesTheUsersOwnCodeOnly() {
        val jane = standIn.findUser("jane").apply { twoStepVerification = true }
        val joe = standIn.addUser("joe", "joe@example.com", null, "Joe12345").apply { twoStepVerification = true }
        // The second user signs in with their own e-mailed code first, so a valid code exists for
        // that account.
        val first = startSignIn("joe@example.com").also { enterPassword(it, "Joe12345") }
        enterCode(first) { standIn.codeSent(joe, "EMAIL") }
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)

        val activity = signInWithEmailAndPassword()
        // Keeps the last dialog shown before this sign-in, so the wait below can tell a new dialog
        // from an old one.
        val before = ShadowDialog.getLatestDialog()
        // Waits until the first user's code has been sent, then types the second user's code
        // instead.
        enterCode(activity) { standIn.codeSent(jane, "EMAIL")?.let { standIn.codeSent(joe, "EMAIL") } }
        // Success means a new AlertDialog with a visible positive button, and the broadcast count
        // stays at the one success from the earlier sign-in.
        waitFor { ShadowDialog.getLatestDialog().let { it !== before && (it as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility == View.VISIBLE } }
        assertEquals(1, actions.size)
    }

    @Test
    fun secondStepOffersTextOrAuthenticatorAppAndTakesTheAppCode() {
        // A fixed 20-byte authenticator secret lets standIn.authenticatorCode work out the code
        // the app expects.
        val jane = standIn.findUser("jane").apply { twoStepVerification = true; phone = "+16135550100"; authenticatorSecret = ByteArray(20) { it.toByte() } }
        val activity = signInWithEmailAndPassword()
        waitFor { activity.findViewById<View>(R.id.challengeListView)?.isShown == true }
        activity.findViewById<View>(R.id.challengeListView).findViewWithTag<View>(GoogleAuthenticatorConfirmationType::class).performClick()
        enterCode(activity) { standIn.authenticatorCode(jane) }
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
    }

    @Test
    fun afterThePasswordTheUserConsentsSetsANewPasswordAndAddsARecoveryEmail() {
        // Three challenges are queued after the password, and the test answers them in order:
        // agree, new password, recovery e-mail.
        val jane = standIn.findUser("jane").apply { pendingChallenges += listOf("CONSENT_7216_TY18", "PASSWORD_RESET", "COLLECT_RECOVERY_EMAIL") }
        val activity = signInWithEmailAndPassword()
        // A local helper that waits until the view is shown and then returns it with the requested
        // type.
        fun <T : View> shown(id: Int): T { waitFor { activity.findViewById<View>(id)?.isShown == true }; return activity.findViewById(id) }
        shown<View>(R.id.agreeButton).performClick()
        shown<EditText>(R.id.password_edit_text).setText("Secret34")
        activity.findViewById<EditText>(R.id.confirm_password_edit_text).setText("Secret34")
        activity.findViewById<View>(R.id.continueButton).performClick()
        shown<ValidatedEditText>(R.id.emailValidatedEditText).setText("jane.doe@example.com")
        activity.findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).setText("jane.doe@example.com")
        activity.findViewById<View>(R.id.continueButton).performClick()
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
        // The server record must now hold both the new password and the new e-mail address.
        assertEquals("Secret34" to "jane.doe@example.com", jane.password to jane.email)
    }

    @Test
    fun identityProofingAsksAboutTheUserThenOneQuestion() {
        standIn.findUser("jane").apply {
            pendingChallenges += "IDENTITY_PROOFING"
            // The answers typed below and the multiple-choice answer are checked against this
            // record.
            identityRecord = mapOf("firstName" to "Jane", "lastName" to "Roe", "birthdate" to "1970-01-01",
                "socialSecurityNumber" to "123-45-6789", "postalCode" to "62701", "city" to "Springfield")
        }
        val activity = signInWithEmailAndPassword()
        waitFor { activity.findViewById<View>(R.id.challengeListView)?.isShown == true }
        activity.findViewById<View>(R.id.challengeListView).findViewWithTag<View>(IdentityConfirmationType::class).performClick()
        waitFor { activity.findViewById<View>(R.id.firstNameEditText)?.isShown == true }
        // Each field takes focus before its text, the way a user would type it.
        mapOf(R.id.firstNameEditText to "Jane", R.id.lastNameEditText to "Roe", R.id.streetEditText to "1 Main St",
            R.id.cityEditText to "Springfield", R.id.stateEditText to "IL", R.id.zipCodeEditText to "62701", R.id.socialSecurityNumberEditText to "123456789")
            .forEach { (id, text) -> activity.findViewById<EditText>(id).apply { requestFocus(); setText(text) } }
        // Focusing the birth-date field opens a DatePickerDialog; idling the main looper makes it
        // the latest dialog.
        activity.findViewById<View>(R.id.birthDateEditText).requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1970, 0, 1); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // updateDate takes a zero-based month, so (1970, 0, 1) is 1970-01-01, matching the record;
        // idling lets the chosen date reach the form.
        shadowOf(Looper.getMainLooper()).idle()
        // Continue must be enabled once every field is filled, and then it is clicked.
        activity.findViewById<View>(R.id.continueButton).apply { assertTrue(isEnabled) }.performClick()
        // Waits for four answer choices, then picks Springfield, the city in identityRecord.
        waitFor { activity.findViewById<ViewGroup>(R.id.questionChoicesLayout)?.childCount == 4 }
        activity.findViewById<ViewGroup>(R.id.questionChoicesLayout).children
            .first { it.findViewById<TextView>(R.id.labelTextView).text == "Springfield" }.performClick()
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
    }

    @Test
    fun phoneProofingSendsACodeToTheNumberOnFile() {
        // The number typed below must match this number on file, written in its national form
        // without +1.
        standIn.findUser("jane").apply { phone = "+16502530000"; pendingChallenges += "SMS_OOW" }
        val activity = signInWithEmailAndPassword()
        waitFor { activity.findViewById<View>(R.id.phoneInputView)?.isShown == true }
        activity.findViewById<PhoneInputView>(R.id.phoneInputView).editText.setText("6502530000")
        activity.findViewById<View>(R.id.continueButton).performClick()
        // The code is looked up under SMS_OOW, the same key as the pending challenge.
        enterCode(activity) { standIn.codeSent(standIn.findUser("jane"), "SMS_OOW") }
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
    }

    @Test
    fun createAccountAfterAFailedClassicSignInDoesNotCarryThePassword() {
        // Collects sign-up requests separately from actions so their extras can be inspected.
        val requests = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { requests += intent }
        }, IntentFilter("ACTION_ON_SIGN_UP_REQUESTED"))
        // A default SignInConfiguration gives the classic screen with userID_ET and password_ET.
        val activity = open(SignInConfiguration())
        val before = ShadowDialog.getLatestDialog()
        activity.findViewById<EditText>(R.id.userID_ET).setText("jane")
        activity.findViewById<EditText>(R.id.password_ET).setText("Wrong123")
        activity.findViewById<View>(R.id.signIn_Button).performClick()
        // A new showing dialog marks the refused sign-in before the sign-up link is tapped.
        waitFor { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        activity.findViewById<View>(R.id.signUp_Layout).performClick()
        waitFor { requests.isNotEmpty() }
        // single() requires exactly one request; its options bundle must not contain the password
        // that was typed.
        val options = requests.single().getBundleExtra(SignInFragment.INTENT_SIGNIN_FRAGMENT_OPTIONS)!!
        assertFalse(options.containsKey("ARG_PASSWORD"))
    }

    @Test
    fun classicSignInOpensAccountRecoveryAndPassesTheCaptchaTheServerAsksFor() {
        // Zero allowed wrong passwords makes the server ask for a captcha on the very first
        // attempt.
        standIn.wrongPasswordsBeforeCaptcha = 0
        val activity = open(SignInConfiguration())
        activity.findViewById<View>(R.id.forgotUserIdPassword_Layout).performClick()
        // Forgot user ID or password starts an outside activity whose URL is the account-recovery
        // page.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("http://127.0.0.1:18080/app/account-recovery"))

        activity.findViewById<EditText>(R.id.userID_ET).setText("jane")
        activity.findViewById<EditText>(R.id.password_ET).setText("Secret12")
        activity.findViewById<View>(R.id.signIn_Button).performClick()
        waitFor { activity.findViewById<WebView>(R.id.webview) != null }
        // The captcha page, once solved, redirects to the app's redirect URL with the token.
        val webView = activity.findViewById<WebView>(R.id.webview)
        // Fetches the captcha page without following redirects, so the Location header holds the
        // redirect URL with the token.
        val solved = (URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        // Passing that URL to the WebView client acts as if the WebView had navigated there, which
        // finishes the sign-in.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, solved)
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_IN_SUCCESS"), actions)
        assertEquals(AuthorizationState.SIGNED_IN, client.authorizationState)
    }

    @Test
    fun shakingTheSignInScreenShowsTheDebugMenuThatSharesTheLog() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        // The accelerometer is added before the activity opens, so the activity can find it when
        // it registers its listener.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { shadowOf(sensors).addSensor(it) }
        val activity = open(SignInConfiguration())
        val debugButton = activity.findViewById<View>(R.id.hiddenDebugButton_TV)
        assertFalse(debugButton.isShown)
        val shake = SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(20f, 0f, 0f)).build()
        // Sends the shake every 200 ms for up to 5 seconds until the hidden debug button is shown,
        // since one event may not count as a shake.
        waitFor(5_000) { shadowOf(sensors).sendSensorEventToListeners(shake); Thread.sleep(200); debugButton.isShown }
        debugButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The debug menu is a DialogFragment tagged SecretMenuForDebug; its negative button shares
        // the log.
        val menu = (activity.supportFragmentManager.findFragmentByTag("SecretMenuForDebug") as DialogFragment).dialog as AlertDialog
        menu.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        // The started activity is a chooser, and its EXTRA_INTENT must be an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun signUpThroughTheScreensThenSignInWithThatPasswordOnly() {
        val activity = open(SignUpConfiguration())
        val create = activity.findViewById<View>(R.id.auth_sign_up_create_account_button)
        activity.findViewById<EditText>(R.id.auth_sign_up_email_edit_text).setText("max@example.com")
        activity.findViewById<EditText>(R.id.password_edit_text).setText("password")
        // The weak password "password" leaves the create button disabled.
        assertFalse(create.isEnabled)
        activity.findViewById<EditText>(R.id.password_edit_text).setText("Passw0rdZed1")
        activity.findViewById<EditText>(R.id.confirm_password_edit_text).setText("Passw0rdZed1")
        create.performClick()
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_SIGN_UP_SUCCESS"), actions)
        // A width above zero shows the password fields were laid out on screen after sign-up.
        assertTrue(activity.findViewById<View>(R.id.confirm_password_edit_text).width > 0)   // the password fields are on screen

        // A separate client in slot 5 checks the new account at the server, apart from the
        // screen's client.
        val other = newClient(slot = 5)
        // Changing one letter's case makes sign-in fail, so the password is matched exactly.
        assertNotNull(signIn(other, "max@example.com", "Passw0rdzed1").error)
        assertNull(signIn(other, "max@example.com", "Passw0rdZed1").error)
    }

    @Test
    fun minimalSignUpThenEmailAndPasswordInsteadOfBiometricsSendsUserUpdateSuccess() {
        biometrics.setCanAuthenticate(true)
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // The minimal flow with biometrics available leads to the biometric suggestion, whose
        // secondary button chooses e-mail and password instead.
        val activity = open(SignUpConfiguration().apply { setSignUpFlowType(SignUpConfiguration.SignUpFlowType._MINIMAL_INTERNAL) })
        activity.findViewById<EditText>(R.id.auth_sign_up_email_edit_text).setText("max@example.com")
        activity.findViewById<EditText>(R.id.password_edit_text).setText("Passw0rdZed1")
        activity.findViewById<EditText>(R.id.confirm_password_edit_text).setText("Passw0rdZed1")
        activity.findViewById<View>(R.id.auth_sign_up_create_account_button).performClick()
        waitFor { activity.findViewById<View>(R.id.maybe_later_text_view)?.isShown == true }
        val instead = activity.findViewById<TextView>(R.id.maybe_later_text_view)
        // Confirms this view is the secondary button of the suggestion before clicking it.
        assertEquals(activity.getString(R.string.fido_registration_suggestion_prompt_progressive_profile_secondary_button_text), instead.text.toString())
        instead.performClick()
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_USER_UPDATE_SUCCESS"), actions)
    }

    @Test
    @Config(application = FidoTestApplication::class)
    fun fidoRegistrationAsksTheSignedInUserForThePasswordAgain() {
        // Points the four service base-URL properties at standIn, so the requests of
        // FidoTestApplication's client reach it.
        val services = listOf("authorization", "access", "accounts", "configuration").map { "${it}_server_base_url_PROD" }
        services.forEach { System.setProperty(it, standIn.baseUrl()) }
        val app = RuntimeEnvironment.getApplication() as FidoTestApplication
        assertNull(signIn(app.client, "jane", "Secret12").error)
        // A bare FragmentActivity hosts FidoRegFragment; with the BIOMETRIC type it starts an
        // activity for result.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(FidoRegFragment().apply { arguments = bundleOf("FidoAuthenticatorType" to FidoAuthenticatorType.BIOMETRIC) }, null).commitNow()
        waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        // That started intent opens AuthorizationClientActivity, which asks for the password again
        // and reports success as STEP_UP_SUCCESS.
        val activity = Robolectric.buildActivity(AuthorizationClientActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().visible().get()
        enterPassword(activity)
        waitFor { actions.isNotEmpty() }
        assertEquals(listOf("ACTION_ON_STEP_UP_SUCCESS"), actions)
        services.forEach { System.clearProperty(it) }
    }

    @Test
    fun signInWithGoogleOpensTheGoogleSignInPage() {
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        // A dynamic proxy implements the interaction interface: getAuthorizationClient returns
        // client, and every other method returns null.
        val interaction = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction::class.java)
        ) { _, method, _ -> if (method.name == "getAuthorizationClient") client else null } as com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
        GoogleSSOResource(object : GoogleSSOResource.IGoogleSSOClient {
            override val customTabsCallback = androidx.browser.customtabs.CustomTabsCallback()
            override val authorizationClientActivityInteraction = interaction
            override val activity = activity
            // Rethrowing makes any setup failure fail the test.
            override fun onGoogleSSOInitializationFailure(exception: Exception) = throw exception
        }).signInWithGoogle(true)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The opened URL must be the Google sign-in page requesting an authorization code.
        assertTrue(opened.dataString!!.startsWith("http://127.0.0.1:18080/app/google-sign-in?response_type=code"))
    }
}
