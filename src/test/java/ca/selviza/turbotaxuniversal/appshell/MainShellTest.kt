/*
 * Drives the signed-in shell activity under Robolectric, checking what it reads from its launch
 * intent, what its sheets write to shared preferences, what requests reach local HTTP servers, and
 * what the web page is answered. Every test but the settings one builds a fresh shell through
 * shell(), so the launch extras are the same throughout. Tests that touch the network store tokens
 * in the sign-in client and start their server before building the shell, then stop the server and
 * clear properties in finally so a failed assertion leaves nothing behind for the next test. Waits
 * on background work go through runUntil, which advances the main looper while real threads
 * finish.
 */
package ca.selviza.turbotaxuniversal.appshell

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.appshell.activities.TTUSettingsShowActivity
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEventNotification
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentNotificationEvent
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.models.NotificationGroup
import ca.selviza.turbotaxuniversal.models.NotificationPromptData
import ca.selviza.turbotaxuniversal.models.OnBoardingData
import ca.selviza.turbotaxuniversal.runUntil
import ca.selviza.turbotaxuniversal.ui.NotificationPromptView
import ca.selviza.turbotaxuniversal.ui.UserCommentView
import android.widget.EditText
import com.android.billingclient.api.StandInStore
import com.intuit.cg.commerce.android.androidclient.CGCommercePayment
import com.intuit.cg.commerce.android.androidclient.dto.CGCSCartItemRequest
import com.intuit.cg.commerce.android.androidclient.dto.Product
import com.intuit.fdp.android.documentservice.standin.DocumentServiceServer
import com.intuit.fdp.android.documentservice.utils.DOCUMENT_SERVICE_BASE_URL_PROPERTY
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService.AccessAndRefreshTokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.commerce.CommerceStandInServer

/** The signed-in shell and what hangs off it: extras, web player, settings page, prompt and comment sheets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class MainShellTest {

    /**
     * A getter, evaluated on each access, so it returns whichever Application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The three extras here are exactly what shellReadsItsExtrasAndLoadsTheWebPlayer asserts, so
     * changing one means changing that test too.
     */
    private fun shell(): TTUActivity {
        val intent = Intent(app, TTUActivity::class.java)
            .putExtra("SKU_SELECTED", 3)
            .putExtra("extra_onboarding_data", OnBoardingData(taxpFirstName = "Jane"))
            .putExtra("NEW_RETURN", true)
        // setup() takes the activity through create, start and resume; visible() attaches its
        // window so views can be clicked and measured.
        return Robolectric.buildActivity(TTUActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun shellReadsItsExtrasAndLoadsTheWebPlayer() {
        val shell = shell()
        // The SKU extra is put as an Int, so the shell must read it with the same type or get its
        // default.
        assertEquals(3, shell.selectedSku)
        assertEquals("Jane", shell.onBoardingData!!.taxpFirstName)
        assertTrue(shell.isNewReturn)
        // The shadow records the last URL passed to loadUrl; the assertion shows the shell loads
        // the configured server address unchanged, with no path or query added.
        val url = shadowOf(shell.findViewById<WebView>(R.id.content_webview)).lastLoadedUrl
        assertEquals(Configuration.getTTUWebServer(app), url)
    }

    @Test
    fun notificationPromptSavesChoicesOnceAndCommentSheetRecordsFeedback() {
        val shell = shell()
        val prompt = NotificationPromptView(shell)
        // Two groups are offered, Income and Rrsp; only the second switch is turned on below.
        val data = NotificationPromptData(R.string.notification_setting_title, R.string.notification_setting_body, R.drawable.icn_difm,
            arrayOf(NotificationGroup(R.string.income, "Income"), NotificationGroup(R.string.rrsp, "Rrsp")),
            KochavaEventNotification.PERSONAL_INFO, SegmentNotificationEvent.PERSONAL_INFO)
        prompt.show(shell, data)
        val content = prompt.content!!
        content.findViewById<Switch>(R.id.notification_group_2).isChecked = true
        content.findViewById<TTUButton>(R.id.button_save).performClick()
        // Drains anything the save click posted to the main looper, so the preferences are read
        // after the write.
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = shell.getSharedPreferences(SharedPreferencesUtil.TTU_PREFS, Context.MODE_PRIVATE)
        // Only the checked group is saved, its name behind a prefix; the unchecked Income group is
        // absent rather than stored as off.
        assertEquals(setOf("SelectPIRrsp"), prefs.getStringSet("notification_on_list", null))
        assertTrue(SharedPreferencesUtil.getNotificationPromptShown(shell))
        // A new view over the same preferences sees the shown flag and builds no content, so the
        // second show is a no-op.
        val again = NotificationPromptView(shell).apply { show(shell, data) }
        assertEquals(null, again.content)   // shown at most once

        // Checked false first so the true below can only come from the submit click.
        assertFalse(SharedPreferencesUtil.getUserFeedbackCollected(shell))
        val comment = UserCommentView(shell).apply { show(shell) }
        comment.content!!.findViewById<EditText>(R.id.comment_input).setText("Easy to use")
        comment.content!!.findViewById<TTUButton>(R.id.button_submit).performClick()
        assertTrue(SharedPreferencesUtil.getUserFeedbackCollected(shell))
    }

    @Test
    fun signedInShellRegistersPaymentAndCheckoutReachesTheStoreUnpaid() {
        // Started before the shell and stopped in finally, so its port never outlives the test.
        val commerce = CommerceStandInServer.start()
        try {
            commerce.addProduct("deluxe", "DELUXE", "Deluxe", 49.99)
            // Clears the billing store's state so purchases from earlier tests cannot answer this
            // one.
            StandInStore.reset()
            // Stored before the shell is built so the shell finds a token when it registers the
            // payment SDK on start.
            KoinHelper.authClient.storeAccessAndRefreshTokens(AccessAndRefreshTokenResponse("at-1", "bearer", 3600, "rt-1", null, null), false)
            val shell = shell()
            // registered by the shell with the user's token: the cart call passes the SDK's "Not Registered" guard
            var added = false
            // The callback sets the flag on any non-null result; runUntil is needed because the
            // cart call finishes on another thread.
            CGCommercePayment.addItems(shell, CGCSCartItemRequest("cart-1", products = arrayListOf(Product("deluxe", null, "en_CA")))) { added = it != null }
            runUntil { added }

            // the checkout page hands its order to the shell; the store sells nothing: no order, empty answer to the page
            val web = shadowOf(shell.findViewById<WebView>(R.id.content_webview))
            (web.getJavascriptInterface("TTUPayment") as TTUActivity).placeOrder("""{"cartId":"cart-1","placeOrderRequest":{"sessionId":"s-1","taxContext":{"returnId":"r-1"},
                "billingAddress":{"firstName":"Jane","lastName":"Doe","addressLine1":"1 Main St","city":"Ottawa","province":"ON",
                "postalCode":"K1A0B1","country":"CAN","email":"jane@example.com"}}}""")
            // The shell answers the page by evaluating JavaScript, so a non-null value marks the
            // end of the order path.
            runUntil { web.lastEvaluatedJavascript != null }
            // Both data and error are empty objects: the page is told the order finished without a
            // purchase and without an error.
            assertEquals("TTO.checkoutWidgetBridge.onMobileOrderComplete('{\"data\":{},\"error\":{}}');", web.lastEvaluatedJavascript)
            assertEquals(app.getString(R.string.payment_processing), shell.findViewById<TextView>(R.id.process_payment).text)
            // The price token is requested, but no billing-info or order call follows, so nothing
            // reaches ordering when the store does not complete the sale.
            assertTrue(commerce.requests().contains("POST /v1/dynamicPriceToken"))
            assertFalse(commerce.requests().any { it.contains("billing-info") || it.contains("order") })
        } finally {
            commerce.stop()
        }
    }

    @Test
    fun myDocsUploadsListTheFilesShowTheRefusedOneAndPreviewAGalleryPicture() {
        val docs = DocumentServiceServer()
        // start() returns the server's base URL; the system property routes the document service
        // there and is cleared in finally so other tests keep the default.
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, docs.start())
        try {
            KoinHelper.authClient.storeAccessAndRefreshTokens(AccessAndRefreshTokenResponse("at-1", "bearer", 3600, "rt-1", null, null), false)
            val shell = shell()
            // Opens the document list directly; the idle lets its fragments attach before buttons
            // are looked up.
            shell.showListWidget()
            shadowOf(Looper.getMainLooper()).idle()
            // "+", an option of its sheet, and the permissions the upload widget asks the activity for (the shell hands them on)
            fun choose(option: Int, vararg grants: Pair<Int, String>) {
                shell.findViewById<View>(R.id.button_add).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                // Found by class simple name, so renaming that fragment class breaks this lookup.
                val options = shell.supportFragmentManager.fragments.first { it.javaClass.simpleName == "ActionBottomDialogFragment" }
                options.requireView().findViewById<TextView>(option).performClick()
                // Each grant goes through the shell's onRequestPermissionsResult with the request
                // code the widget used; the shell hands it on, and a wrong code would leave the
                // widget waiting.
                grants.forEach { (code, permission) -> shell.onRequestPermissionsResult(code, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED)) }
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Writes the bytes into the cache directory and returns a file URI the upload widget
            // can open.
            fun file(name: String, bytes: ByteArray) = Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })
            fun pick(vararg files: Uri) {
                choose(R.id.photo_library, 12223 to Manifest.permission.READ_EXTERNAL_STORAGE)
                // A multi-pick result: the first URI seeds the ClipData and each further one is
                // added as an item, as a gallery returns several selections.
                val clip = ClipData.newRawUri("", files[0]).apply { files.drop(1).forEach { addItem(ClipData.Item(it)) } }
                // Answers the exact intent the widget started, so the result is routed back to it.
                shadowOf(shell).receiveResult(shadowOf(shell).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
            }
            fun sheet() = shell.supportFragmentManager.findFragmentByTag("MyDocsUploadSheet")?.view
            fun uploaded(): View {
                // The done layout appears only once every file in the batch has been handled,
                // refused ones included.
                runUntil { sheet()?.findViewById<View>(R.id.done_layout)?.visibility == View.VISIBLE }
                return sheet()!!
            }
            fun done(sheet: View) {
                sheet.findViewById<View>(R.id.done_button).performClick()
                runUntil { sheet() == null }
            }

            // Three files, the last one zero bytes; the two non-empty ones differ in size only.
            pick(file("t4-slip.pdf", ByteArray(5000) { 7 }), file("receipt.pdf", ByteArray(3000) { 7 }), file("empty.pdf", ByteArray(0)))
            val sheet = uploaded()
            val rows = sheet.findViewById<RecyclerView>(R.id.upload_list)
            // Rows are read through their view holders, so all three must be bound, which a short
            // list in a visible window allows.
            val errors = (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.doc_error) }
            assertEquals(3, errors.size)
            // Of the three error views only the empty file's is visible, and it shows the
            // filename_empty text.
            assertEquals(listOf(app.getString(R.string.filename_empty)), errors.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
            done(sheet)
            val list = shell.findViewById<RecyclerView>(R.id.smartdocs_doc_list)
            // Two, not three: the refused empty file is not added to the document list.
            runUntil { list.adapter?.itemCount == 2 }

            pick(file("t5.pdf", ByteArray(2000) { 7 }))
            done(uploaded())
            // One more upload raises the list from 2 to 3, showing the list grows rather than
            // being replaced.
            runUntil { list.adapter?.itemCount == 3 }

            // the capture screen's gallery: the picked picture is previewed, and Done uploads it
            choose(R.id.take_a_photo, 12221 to Manifest.permission.CAMERA, 12222 to Manifest.permission.WRITE_EXTERNAL_STORAGE)
            shell.supportFragmentManager.findFragmentByTag("image_capture_fragment")!!.requireView().findViewById<View>(R.id.photoLibBtn).performClick()
            // A 64 by 48 bitmap encoded as JPEG so the preview has a real image to decode.
            val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            shadowOf(shell).receiveResult(shadowOf(shell).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(file("photo.jpg", jpeg.toByteArray())))
            runUntil { shell.supportFragmentManager.findFragmentByTag("image_preview_fragment")?.view != null }
            val preview = shell.supportFragmentManager.findFragmentByTag("image_preview_fragment")!!.requireView()
            // A width of 64 shows the picked picture itself was decoded and shown, not a
            // placeholder.
            assertEquals(64, preview.findViewById<ImageView>(R.id.imagePreview_IV).drawable.intrinsicWidth)
            preview.findViewById<View>(R.id.imagePreviewDone_Button).performClick()
            // The upload is confirmed on the server: some stored document's name starts with
            // CapturedImage-.
            runUntil { docs.documents().values.any { it.commonAttributes.get("name").asString.startsWith("CapturedImage-") } }
        } finally {
            docs.stop()
            System.clearProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
        }
    }

    @Test
    fun secondSignInShowsTheStoreAndUploadTooltip() {
        // Each call builds a new shell and fires onPageFinished by hand; the shell evaluates its
        // script there, and the shadow is returned to inspect what was evaluated.
        fun pageLoaded() = shell().findViewById<WebView>(R.id.content_webview).let { shadowOf(it).webViewClient.onPageFinished(it, null); shadowOf(it) }
        assertEquals(null, pageLoaded().lastEvaluatedJavascript) // first sign-in: no tooltip
        // second sign-in: the page answers where its documents icon is, the tooltip shows there
        pageLoaded().lastEvaluatedJavascriptCallback.onReceiveValue("""{"left":300,"right":340,"bottom":40}""")
        // The tooltip is a PopupWindow, so the latest one shown by the application is the one to
        // check.
        val tooltip = shadowOf(app).latestPopupWindow
        assertTrue(tooltip.isShowing)
        assertEquals(app.getString(R.string.mydocs_tooltip_title_store_n_upload), tooltip.contentView.findViewById<TextView>(R.id.mydocs_pointer_title).text)
    }

    @Test
    fun noticesSettingShowsTheBundledPage() {
        val intent = Intent(app, TTUSettingsShowActivity::class.java)
            .putExtra("SETTING_NAME", app.getString(R.string.notices))
            .putExtra("WEB_URL", "notices.html")
        // No shell here: the settings activity is built alone from its two extras.
        val settings = Robolectric.buildActivity(TTUSettingsShowActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.notices), settings.findViewById<Toolbar>(R.id.app_toolbar).title)
        // The page is loaded through loadDataWithBaseURL, so the check is on the HTML text handed
        // in, not on a URL.
        assertTrue(shadowOf(settings.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data.contains("Notices"))
    }
}
