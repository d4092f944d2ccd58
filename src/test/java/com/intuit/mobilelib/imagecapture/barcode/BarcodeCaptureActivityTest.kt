/*
 * Runs the barcode capture screen with a config set in setUp: overlay message, barcode timeout of
 * 3 and dialog title. Before that, the capture library and its analytics logger are initialized
 * with the application. The first test draws a PDF417 code into a PNG and points the
 * capture.camera.picture property at it. It then idles the main looper for two seconds and expects
 * the encoded text back in the result intent. The second test sets no picture and idles four
 * seconds, past the timeout of 3. It expects a dialog whose positive button finishes the activity
 * with RESULT_ERROR. tearDown clears the property, so one test's picture cannot reach another.
 */
package com.intuit.mobilelib.imagecapture.barcode

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.pdf417.PDF417Writer
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.barcode.w2barcodelibrary.BarcodeCaptureActivity
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowAlertDialog

/** The driver's-licence barcode scan, with the settings onboarding hands over in the capture config. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeCaptureActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ImageCaptureInitializer.initialize(app)
        // The host screen gives the capture analytics its context, as onboarding does.
        com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().setContext(app)
        // Capture settings are applied to the default config before it is handed to the
        // initializer that was set up above.
        ImageCaptureInitializer.setConfig(app, ImageCaptureConfigFactory.createDefaultImageCaptureConfig().apply {
            setBarcodeCaptureEnabled(true)
            barcodeScanTimeout = 3
            barcodeScreenOverlayMessage = "Scan the back of your licence"
            barcodeDialogBoxTitle = "No barcode"
        })
    }

    @After
    fun tearDown() {
        System.clearProperty("capture.camera.picture")
    }

    @Test
    fun scannedPdf417IsReturnedAsPayload() {
        val payload = "@\nANSI 636012080002DL00410278ZO03190008DLDCSDOE\nDACJANE\nDBB19800101\n"
        // Encodes the payload as a PDF417 module matrix requested at 600 by 200.
        val matrix = PDF417Writer().encode(payload, BarcodeFormat.PDF_417, 600, 200)
        // The bitmap is 40 wider and taller than the matrix, and set modules are shifted by 20.
        // This leaves a 20-pixel white margin on each side, e.g. a matrix 600 wide gives a
        // 640-wide image.
        val bitmap = Bitmap.createBitmap(matrix.width + 40, matrix.height + 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) if (matrix[x, y]) bitmap.setPixel(x + 20, y + 20, Color.BLACK)
        val file = File.createTempFile("licence", ".png").apply { deleteOnExit() }
        // The quality argument of 100 has no effect for PNG, which is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("capture.camera.picture", file.absolutePath)

        val activity = Robolectric.buildActivity(BarcodeCaptureActivity::class.java).setup().get()
        assertEquals("Scan the back of your licence",
            activity.findViewById<TextView>(R.id.capture_barcode_overlay_message).text.toString())
        // Two seconds is less than the timeout of 3, so the result must be set before the
        // no-barcode dialog would appear.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        assertEquals(BarcodeCaptureActivity.RESULT_BARCODE, shadowOf(activity).resultCode)
        // The payload is in a bundle extra named barcode_payload, under a string key of the same
        // name. The !! fails the test if that bundle is missing.
        assertEquals(payload, shadowOf(activity).resultIntent.getBundleExtra("barcode_payload")!!.getString("barcode_payload"))
    }

    @Test
    fun timeoutOffersSkipWhichReportsAnError() {
        val activity = Robolectric.buildActivity(BarcodeCaptureActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("No barcode", shadowOf(dialog).title.toString())
        // The positive button is the skip choice. The idle() after it runs the posted work that
        // finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, activity.isFinishing)
        assertEquals(BarcodeCaptureActivity.RESULT_ERROR, shadowOf(activity).resultCode)
    }
}
