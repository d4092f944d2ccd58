/*
 * Checks the image capture library's non-UI parts under Robolectric, each test after
 * ImageCaptureInitializer.initialize: setting the config from JSON text, analytics events sent as
 * local broadcasts, and batch images moving to the submit store, with their saved crop applied
 * when they are read back.
 */
package com.intuit.mobilelib.imagecapture

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Start-up, configuration, analytics broadcasts, batch image storage. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageCaptureSetupTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ImageCaptureInitializer.initialize(app)
    }

    @Test
    fun configFromJsonKeepsDefaultsAndBadJsonKeepsCurrent() {
        // A partial JSON object sets only the fields it names; cameraMaximumResolution, left out,
        // has to keep the default config's value.
        ImageCaptureInitializer.setConfig(app, """{"batch_capture_enabled": true, "barcode_scan_timeout": 7}""")
        val config = ImageCaptureInitializer.getImageCaptureConfig()
        assertTrue(config.isBatchCaptureEnabled)
        assertEquals(7, config.barcodeScanTimeout)
        assertEquals(ImageCaptureInitializer.getDefaultConfig().cameraMaximumResolution, config.cameraMaximumResolution)

        ImageCaptureInitializer.setConfig(app, "{not json")
        // Bad JSON keeps the current config; assertSame checks that it is the same object, not
        // just an equal one.
        assertSame(config, ImageCaptureInitializer.getImageCaptureConfig())
        // toJson writes compact JSON, so the flag appears with no space after the colon.
        assertTrue(ImageCaptureConfigFactory.toJson(config).contains("\"batch_capture_enabled\":true"))
    }

    @Test
    fun analyticsEventsAreLocalBroadcasts() {
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent)
            }
        }, IntentFilter("MobileComponentEvent"))
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().setContext(app)

        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBarcodeDetected(true)
        shadowOf(Looper.getMainLooper()).idle()

        // single() requires exactly one broadcast; logBarcodeDetected(true) has to put "Y" among
        // its property values and send a non-empty event name.
        val properties = received.single().getSerializableExtra("event_properties") as HashMap<*, *>
        assertTrue(properties.containsValue("Y"))
        assertTrue(received.single().getStringExtra("event_name")!!.isNotEmpty())
    }

    @Test
    fun submittedBatchImageIsCroppedOnReadAndDeleted() {
        val manager = ImageCaptureInitializer.getCompositionRoot().batchImagesContentManager
        val files = ImageCaptureInitializer.getImageCaptureFileManager()
        // Starts from an empty cache so the reviewed ID list can hold only this key.
        files.deleteAllCachedImages()
        val key = manager.generateKey()
        manager.addByKey(key, jpeg(400, 200))
        // The saved crop for the key pairs the full 400 by 200 bounds with a quad over the left
        // 200 by 200.
        ImageCaptureInitializer.getCompositionRoot().batchPreferenceCurrent
            .saveCropPoints(key, Pair(Rect(0, 0, 400, 200), QuadrilateralF(RectF(0f, 0f, 200f, 200f))))
        manager.moveFileToSubmitDir()

        assertEquals(listOf(key), files.getReviewedImageIDs())
        // Reading by ID applies the saved crop, so the 400 by 200 image comes back as 200 by 200.
        val bytes = files.getImageByteWithID(key)!!
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(200, image.width)
        assertEquals(200, image.height)

        // Deleting removes the reviewed ID and its bytes, but the batch manager's image list is
        // still not empty afterwards.
        files.deleteImageWithID(key)
        assertTrue(files.getReviewedImageIDs().isEmpty())
        assertNull(files.getImageByteWithID(key))
        assertFalse(manager.getImageList().isEmpty())
    }

    private fun jpeg(w: Int, h: Int): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }
}
