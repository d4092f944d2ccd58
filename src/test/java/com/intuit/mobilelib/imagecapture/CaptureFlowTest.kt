/*
 * Exercises the image capture screens under Robolectric. Each test hosts ImageCaptureFragment or
 * an image preview fragment in a new FragmentActivity, clicks its views, and checks what the
 * listeners stored in this class's fields or what the analytics broadcasts carried. Before every
 * test, setUp initializes the library, gives the analytics logger the app context and sets the
 * default config, so a test that turns on batch capture leaves the next one unchanged. Test images
 * are blank JPEGs made in memory, so sizes after crop and rotate can be checked by decoding them.
 */
package com.intuit.mobilelib.imagecapture

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.mobilelib.imagecapture.fragment.ImageCaptureFragment
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewFragment
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewFragmentNoRetain
import com.intuit.utilities.Waits
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Camera capture (behind the scanner licence check), gallery import, preview with rotate and crop. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptureFlowTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set by captureListener; previewDone and batchSent below are set by the listener openPreview
     * installs. Null means that callback never ran.
     */
    private var captured: ImageData? = null
    private var previewDone: ImageData? = null
    private var batchSent: List<String>? = null
    private val captureListener = object : ImageCaptureListener {
        override fun onImageCaptureDone(imageData: ImageData) {
            captured = imageData
        }

        override fun onImageCaptureCancel() {}
        override fun onImageCaptureInitializationFailure(e: Exception) {}
    }

    @Before
    fun setUp() {
        // Initialization comes first; the analytics context and the config are set only after it.
        ImageCaptureInitializer.initialize(app)
        // The host screen gives the capture analytics its context, as onboarding does.
        com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().setContext(app)
        ImageCaptureInitializer.setConfig(app, ImageCaptureInitializer.getDefaultConfig())
    }

    /**
     * Encodes a blank w by h bitmap as JPEG at quality 90; the tests use only its dimensions.
     */
    private fun jpeg(w: Int, h: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** Shows the preview of the image; its listener keeps what Done hands back in previewDone. */
    private fun openPreview(image: ImageData): android.view.View {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ImagePreviewFragment.newInstance(image, false)
        fragment.setImagePreviewListener(object : ImagePreviewListener {
            override fun onBatchImageSend(batchInfo: List<String>) {
                batchSent = batchInfo
            }
            override fun onImagePreviewCancel() {}
            override fun onImagePreviewDone(imageData: ImageData) {
                previewDone = imageData
            }

            override fun onImagePicRetake() {}
        })
        // commitNow adds the fragment synchronously, so requireView can be called on the next
        // line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "preview").commitNow()
        return fragment.requireView()
    }

    /** Shows the capture screen; its listener keeps the captured image in captured. */
    private fun openCapture(): ImageCaptureFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ImageCaptureFragment().apply { setImageCaptureListener(captureListener) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "capture").commitNow()
        // Runs the work the capture fragment queued on the main looper while starting, before the
        // test touches its views.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** Keeps the properties of each capture analytics event sent from now on. */
    private fun recordEvents(): List<HashMap<*, *>> {
        val events = mutableListOf<HashMap<*, *>>()
        // Listens on the local broadcast manager for "MobileComponentEvent"; each event's
        // "event_properties" extra is cast to HashMap, and the returned list fills as broadcasts
        // arrive after this returns.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                events.add(intent.getSerializableExtra("event_properties") as HashMap<*, *>)
            }
        }, IntentFilter("MobileComponentEvent"))
        return events
    }

    @Test
    fun withoutScannerLicenceShutterTakesNoPictureButGalleryImportWorks() {
        val fragment = openCapture()

        val shutter = fragment.requireView().findViewById<android.view.View>(R.id.cameraButtonLayout)
        // Without the scanner licence the shutter is disabled; it is clicked anyway to show that
        // no capture follows.
        assertFalse(shutter.isEnabled)
        shutter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(captured)

        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(jpeg(120, 80)) }
        // Calls onActivityResult directly with the gallery request code and a file URI, as a
        // picker would return them; the listener then gets an ImageData whose URI is that file.
        fragment.onActivityResult(ImageCaptureFragment.PHOTO_GALLERY, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(Uri.fromFile(picked), captured!!.imageURI)
    }

    @Test
    fun previewRotatesAndCropsBeforeDone() {
        val root = openPreview(ImageData(jpeg(400, 200), 0))

        root.findViewById<android.view.View>(R.id.imagePreviewCrop_Button).performClick()
        // The crop quad is taken from the image view's first highlight view; moving both right
        // corners to x=200 keeps the left half of the 400 by 200 image.
        val crop = root.findViewById<com.intuit.mobilelib.imagecapture.crop.ICImageView>(R.id.imagePreview_IV).highlightViews[0].cropQuad
        crop.topRight.x = 200f
        crop.bottomRight.x = 200f
        // Confirms the crop before the rotate, so the rotate acts on the cropped image.
        root.findViewById<android.view.View>(R.id.imagePreviewCropModeCropButton).performClick()
        root.findViewById<android.view.View>(R.id.imagePreviewRotate_Button).performClick()
        root.findViewById<android.view.View>(R.id.imagePreviewDone_Button).performClick()

        val result = BitmapFactory.decodeByteArray(previewDone!!.imageData, 0, previewDone!!.imageData.size)
        // The crop gives 200 by 200, and a quarter turn of a square keeps both sides at 200, so
        // the decoded result is 200 by 200 whichever way it was turned.
        assertEquals(200, result.width)
        assertEquals(200, result.height)
        // Rotation is reported as 0 after the turn, so the result's bytes are read upright as they
        // are.
        assertEquals(0, previewDone!!.imageRotation)
    }

    @Test
    fun previewTurnedBackStraightIsAcceptedUpright() {
        val root = openPreview(ImageData(jpeg(400, 200), 90))

        // One press of rotate takes back the quarter turn, so the bytes are shown as they are.
        root.findViewById<android.view.View>(R.id.imagePreviewRotate_Button).performClick()
        root.findViewById<android.view.View>(R.id.imagePreviewDone_Button).performClick()

        // Modulo 360 accepts any whole number of turns, whichever way the press adds to the
        // starting 90.
        assertEquals(0, previewDone!!.imageRotation % 360)
    }

    @Test
    fun previewKeepsCropModeWhenTheScreenIsRotated() {
        // The controller is kept so the activity can be recreated; the fragment is the NoRetain
        // variant, so it is restored from saved state and not kept alive.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ImagePreviewFragmentNoRetain.newInstance(ImageData(jpeg(400, 200), 0), false)
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "preview").commitNow()
        fragment.requireView().findViewById<View>(R.id.imagePreviewCrop_Button).performClick()

        // Destroys and rebuilds the activity; the restored fragment is then looked up by its
        // "preview" tag.
        screen.recreate()

        val root = screen.get().supportFragmentManager.findFragmentByTag("preview")!!.requireView()
        // The crop button list is visible only in crop mode, so this shows crop mode survived the
        // recreation.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.imagePreviewCropButtonList).visibility)
    }

    @Test
    fun batchSendIsRecordedAsTheSubmitButton() {
        // Turns on batch capture from JSON; setUp sets the defaults again before the next test.
        ImageCaptureInitializer.setConfig(app, """{"batch_capture_enabled": true}""")
        val events = recordEvents()
        val manager = ImageCaptureInitializer.getCompositionRoot().batchImagesContentManager
        // Clears cached images so the batch holds only the one image added next.
        ImageCaptureInitializer.getImageCaptureFileManager().deleteAllCachedImages()
        manager.addByKey(manager.generateKey(), jpeg(400, 200))

        val root = openPreview(ImageData(jpeg(400, 200), 0))
        // Advances the main looper by one second so the preview's delayed work has run before the
        // batch button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.findViewById<View>(R.id.batchSendLayout).performClick()
        // Waits until the preview listener has the batch, then idles so the analytics broadcasts
        // reach the receiver.
        Waits.until("the batch to be sent") { batchSent != null }
        shadowOf(Looper.getMainLooper()).idle()

        // single fails unless exactly one event carries ICPROP18; that event has to name the batch
        // submit button as its UI element.
        val submit = events.single { it.containsKey("event.properties.ICPROP18") }
        assertEquals("Batch Submit Button", submit["event.properties.ui_element.id"])
    }

    @Test
    fun cameraScreenLogsItsConfigWithoutTheInternalFields() {
        val events = recordEvents()
        openCapture()

        // The config event is the only one carrying ICPROP1, whose value is the config as JSON
        // text; it has to show auto capture on and leave out target_image_resolution.
        val config = events.single { it.containsKey("event.properties.ICPROP1") }["event.properties.ICPROP1"] as String
        assertTrue(config.contains("\"auto_capture_enabled\":true"))
        assertFalse(config.contains("\"target_image_resolution\""))
    }
}
