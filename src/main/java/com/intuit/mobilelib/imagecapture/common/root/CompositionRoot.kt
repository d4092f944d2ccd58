/*
 * Holds the application-wide objects of the image capture library for one Application. The file
 * handler, both batch preferences and the batch content manager are lazy, so each is built once
 * per instance on first access. Building the manager first also builds the handler and both
 * preferences. The config and utils getters instead do a fresh lookup or create a new object on
 * every read.
 */
package com.intuit.mobilelib.imagecapture.common.root

import android.app.Application

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager
import com.intuit.mobilelib.imagecapture.batch.BatchPreference
import com.intuit.mobilelib.imagecapture.common.FileHandler
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig

class CompositionRoot(val applicationContext: Application) {

    val imageFileHandler: FileHandler by lazy {
        FileHandler(applicationContext)
    }

    val batchPreferenceCurrent: BatchPreference by lazy {
        BatchPreference(applicationContext, "current")
    }

    val batchPreferenceSubmitted: BatchPreference by lazy {
        BatchPreference(applicationContext, "submit")
    }

    val batchImagesContentManager: BatchImagesContentManager by lazy {
        BatchImagesContentManager(
            imageFileHandler,
            batchPreferenceCurrent,
            batchPreferenceSubmitted,
            imageCaptureConfig,
            utils
        )
    }

    /**
     * Read from the initializer on each access, so the batch content manager keeps whichever
     * config was current when it was first built.
     */
    internal val imageCaptureConfig: ImageCaptureConfig
        get() = ImageCaptureInitializer.getImageCaptureConfig()

    internal val imageCaptureDefaultConfig: ImageCaptureConfig
        get() = ImageCaptureInitializer.getDefaultConfig()

    internal val utils: Utils
        get() = Utils()

}
