/*
 * Walks the onboarding activity's eight pager pages with Robolectric, against a local identity
 * server and an app server started before and stopped after each test. The manual test checks the
 * first-name rule and then a barcode scan that jumps to the personal summary; the second drives
 * every page through the date picker, province list, edit sheet and tiles to the recommended SKU,
 * then signs up and counts the shells started. Pages are read through the pager's RecyclerView
 * view holders, so a page must be bound before it is inspected; idle and runUntil give bindings,
 * animations and network work time to finish.
 */
package ca.selviza.turbotaxuniversal.onboarding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.hardware.biometrics.BiometricManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.models.OnBoardingTile
import ca.selviza.turbotaxuniversal.plu.PluActivity
import ca.selviza.turbotaxuniversal.runUntil
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.intuit.spc.authorization.AuthTestSupport
import com.intuit.spc.authorization.AuthorizationClientActivity
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import com.intuit.mobilelib.imagecapture.barcode.w2barcodelibrary.BarcodeCaptureActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowDialog
import standin.app.AppStandInServer
import standin.identity.IdentityServerStandIn

/** Onboarding: eight pages; the manual path checks the first name, the scan path fills the personal summary,
 *  the rest of the manual path ends on the recommended SKU, sign-up and the shell. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class OnBoardingFlowTest {

    private lateinit var identity: IdentityServerStandIn
    private lateinit var server: AppStandInServer

    @Before
    fun setUp() {
        identity = AuthTestSupport.startStandIn("PRODTAX")   // the app's identity environment
        // Started against the identity server, and stopped before it in tearDown.
        server = AppStandInServer.start(identity)
    }

    @After
    fun tearDown() {
        server.stop()
        AuthTestSupport.stopStandIn(identity, "PRODTAX")
    }

    /**
     * Unlike runUntil it never fails on timeout: it runs at least one 400 ms step, then stops when
     * until() holds or about 10 real seconds pass, leaving the check to the caller. The default
     * predicate gives exactly one round.
     */
    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        } while (!until() && System.currentTimeMillis() < end)
    }

    @Test
    fun manualFirstNameCheckThenLicenceScanFillsSummary() {
        // Granted before the scan click, so the capture screen is started without a permission
        // request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().visible().get()
        idle()
        val pager = activity.findViewById<ViewPager2>(R.id.onboarding_carousel)
        // Eight pages, matching the enum positions used below, such as PERSONAL_SUMMARY.
        assertEquals(8, pager.adapter!!.itemCount)
        // The pager's first child is its internal RecyclerView; a page that is not bound has no
        // view holder and the !! fails.
        fun page(i: Int) = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView
        val next = page(0).findViewById<TextView>(R.id.button_next)   // the app's button and text widgets wear their own size and colours
        assertEquals(Color.WHITE, next.currentTextColor)
        // textSize is in pixels, so the dimension is compared in pixels too.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.medium_size).toFloat(), next.textSize)
        assertEquals(ContextCompat.getColor(activity, R.color.text_color), page(0).findViewById<TextView>(R.id.drivers_licence_title).currentTextColor)

        page(0).findViewById<View>(R.id.button_next).performClick()   // no licence: type the details in
        idle { pager.currentItem == 1 }
        assertEquals(1, pager.currentItem)
        val input = page(1).findViewById<EditText>(R.id.input)
        // A name with digits disables Next and shows the error; "Jane" below enables Next again.
        input.setText("R2D2")
        assertFalse(page(1).findViewById<View>(R.id.button_next).isEnabled)
        assertEquals(View.VISIBLE, page(1).findViewById<View>(R.id.error_input).visibility)
        input.setText("Jane")
        assertTrue(page(1).findViewById<View>(R.id.button_next).isEnabled)

        // Back to the first page without animation, so the scan button is bound at once.
        pager.setCurrentItem(0, false)
        idle()
        page(0).findViewById<View>(R.id.button_scan).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BarcodeCaptureActivity::class.java.name, scan.intent.component!!.className)
        // The payload travels as a Bundle nested under an extra of the same key.
        val payload = Bundle().apply { putString("barcode_payload", "%BCVICTORIA^DOE,\$JANE^1 MAIN ST\$VICTORIA BC V8W 1A1^?;6360=250819900101=?") }
        shadowOf(activity).receiveResult(scan.intent, 2, Intent().putExtra("barcode_payload", payload))
        // The scan skips the manual pages and lands straight on the personal summary.
        idle { pager.currentItem == OnBoardingScreen.PERSONAL_SUMMARY.ordinal }
        assertEquals(OnBoardingScreen.PERSONAL_SUMMARY.ordinal, pager.currentItem)
        idle()
        // The summary is filled from the scan, so the name appears as encoded there.
        assertTrue(page(4).findViewById<TextView>(R.id.name).text.contains("JANE"))
        assertEquals(activity.getString(R.string.birthday), page(4).findViewById<TextInputLayout>(R.id.birthday).hint)   // its fields are labelled
    }

    @Test
    fun manualPathEditSheetAnswersThenRecommendedSkuAndSignUp() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().visible().get()
        idle()
        val pager = activity.findViewById<ViewPager2>(R.id.onboarding_carousel)
        fun page(i: Int) = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView
        // Clicks Next on page i, waits for page i + 1, then idles once more so its views are bound
        // before use.
        fun next(i: Int) { page(i).findViewById<View>(R.id.button_next).performClick(); idle { pager.currentItem == i + 1 }; idle() }
        // Tiles sit in rows inside the grid; every child of every row is flattened and the first
        // whose OnBoardingTile tag matches is returned.
        fun tile(grid: Int, pick: (OnBoardingTile) -> Boolean) = page(pager.currentItem).findViewById<ViewGroup>(grid).let { g ->
            (0 until g.childCount).flatMap { r -> (g.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
        }.first { pick(it.tag as OnBoardingTile) }
        next(0)
        page(1).findViewById<EditText>(R.id.input).setText("Jane")
        next(1)

        page(2).findViewById<View>(R.id.input_dob).performClick()   // the date picker, typed in its text mode
        idle()
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().single().requireDialog()
        // Switches the picker from calendar to text input, so the date can be typed.
        picker.findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick()
        idle()
        // The instant is formatted with the default locale's short pattern in UTC, the way the
        // picker's text field reads it, and the field then shows 1990/01/01.
        val day = DateFormat.getDateInstance(DateFormat.SHORT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(631152000000L))
        picker.findViewById<TextInputLayout>(com.google.android.material.R.id.mtrl_picker_text_input_date).editText!!.setText(day)
        idle()
        picker.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        idle()
        assertEquals("1990/01/01", page(2).findViewById<EditText>(R.id.input_dob).text.toString())
        next(2)

        page(3).findViewById<View>(R.id.input_province).performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // The province is chosen by its shown text, so the test does not depend on the list order.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == "Ontario" }, 0)
        next(3)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)   // the summary's entrance animation

        page(4).findViewById<View>(R.id.edit).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.lastname).visibility)   // no licence scanned: its fields are hidden
        val first = sheet.findViewById<EditText>(R.id.input_firstname)
        // An invalid name keeps the sheet open on save; a valid one closes it and updates the
        // summary.
        first.setText("R2D2")
        sheet.findViewById<View>(R.id.save).performClick()
        assertTrue(sheet.isShowing)
        first.setText("Janet")
        sheet.findViewById<View>(R.id.save).performClick()
        idle()
        assertFalse(sheet.isShowing)
        // The name line starts with the edited first name and a space.
        assertTrue(page(4).findViewById<TextView>(R.id.name).text.startsWith("Janet "))
        assertEquals("Ontario", page(4).findViewById<TextView>(R.id.por).text.toString())
        next(4)

        tile(R.id.py_tax_preparation_grid) { it.index == 1 }.performClick()   // not the sign-in tile (0)
        next(5)
        // Moved to its maximum before moving on.
        page(6).findViewById<SeekBar>(R.id.turbi_seekbar).apply { progress = max }
        next(6)
        // Investments and health together are expected to give PREMIER, as the recommendation test
        // also checks.
        for (t in listOf(R.string.investments, R.string.health)) tile(R.id.events_grid) { it.itemTitle == t }.performClick()
        page(7).findViewById<View>(R.id.button_next).performClick()
        idle()
        val plu = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PluActivity::class.java.name, plu.intent.component!!.className)
        // The recommended SKU reaches the plan screen as an Int extra.
        assertEquals(SKU.PREMIER.prodId, plu.intent.getIntExtra("RECOMMENDED_SKU", -1))

        shadowOf(activity).receiveResult(plu.intent, Activity.RESULT_OK, Intent().putExtra("SKU_ID", SKU.PREMIER.prodId))
        idle()
        val signUp = shadowOf(activity).nextStartedActivity
        assertEquals(AuthorizationClientActivity::class.java.name, signUp.component!!.className)
        // The chosen SKU reaches the sign-in client's extra data as a string.
        assertEquals(SKU.PREMIER.prodId.toString(), TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient().extraData!!["sku"])

        // the new user creates the account, is offered biometric sign-in and answers "Maybe later": one shell, one user-data request
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        // Built from the very intent onboarding started, so the sign-up carries the SKU set above.
        val screen = Robolectric.buildActivity(AuthorizationClientActivity::class.java, signUp).setup().visible().get()
        screen.findViewById<EditText>(R.id.auth_sign_up_email_edit_text).setText("max@example.com")
        screen.findViewById<EditText>(R.id.auth_sign_up_user_id_edit_text).setText("maxdoe")
        screen.findViewById<EditText>(R.id.password_edit_text).setText("Passw0rdZed1")
        screen.findViewById<EditText>(R.id.confirm_password_edit_text).setText("Passw0rdZed1")
        screen.findViewById<View>(R.id.auth_sign_up_create_account_button).performClick()
        // The offer appears after the account is created, which runs over the network.
        runUntil { screen.findViewById<View>(R.id.maybe_later_text_view)?.isShown == true }
        screen.findViewById<View>(R.id.maybe_later_text_view).performClick()
        val shells = mutableListOf<Intent>()
        // nextStartedActivity hands each intent out once, so this drains all of them into shells,
        // keeping only shell launches; filterTo returns the whole list, so each call gives every
        // shell seen so far.
        fun startedShells() = generateSequence { shadowOf(activity).nextStartedActivity }.filterTo(shells) { it.component?.className == TTUActivity::class.java.name }
        runUntil { startedShells().isNotEmpty() }
        // Extra rounds give a second shell launch time to appear before counting.
        repeat(5) { idle() }
        assertEquals(listOf(SKU.PREMIER.prodId), startedShells().map { it.getIntExtra("SKU_SELECTED", -1) })
        // Exactly one user-data request, so the sign-in path does not fetch the user twice.
        assertEquals(1, server.requests().count { it == "GET /v1/users/me" })
    }
}
