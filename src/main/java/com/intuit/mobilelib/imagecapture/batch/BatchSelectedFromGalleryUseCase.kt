/*
 * Imports an image picked from the gallery into the batch store. handleSelectedImage resolves the
 * URI to a file path, rejects missing or unsupported files, reads the EXIF rotation and the raw
 * bytes, scales the image, and, if auto-crop is on, detects and applies crop points. It then saves
 * the scaled bitmap first, to get the item key, and uses that key to store the crop points,
 * rotation, cropped bitmap, thumbnail and original bytes. After that it tells the registered
 * listeners that the file is ready. All of this work runs on the calling thread.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.content.Context
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.common.BaseObservable
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.CropPointHelper
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.toByteArray
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.mobilelib.imagecapture.util.RealPathUtil
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers
import java.io.File

class BatchSelectedFromGalleryUseCase(val context: Context,
                                               private val readWriteBatchImagesUseCase: ReadWriteBatchImagesUseCase,
                                               private val scanbotHelpers: ScanbotHelpers,
                                               private val cropPointHelper: CropPointHelper,
                                               private val imageCaptureConfig: ImageCaptureConfig,
                                               private val batchImagesContentManager: BatchImagesContentManager,
                                               private val readWriteBatchPictureItemInfoUseCase: ReadWriteBatchPictureItemInfoUseCase,
                                               private val utils: Utils,
                                               private val contextUtils: ContextUtils,
                                               private val realPathUtil: RealPathUtil) :
        BaseObservable<BatchSelectedFromGalleryUseCase.Listener>(), ReadWriteBatchImagesUseCase.Listener {


    /**
     * Ends with one of two listener callbacks if it returns normally. Nothing is saved when the
     * format check fails.
     */
    fun handleSelectedImage(imageUri: Uri) {
        val imagePath = realPathUtil.getRealPath(context, imageUri)
        if (imagePath == null || !utils.isImageSupported(imagePath)) {
            listeners.forEach { it.onFormatNotSupported() }
            return
        }

        val rotation = utils.getOrientation(ExifInterface(imagePath))
        val compressedBytes = File(imagePath).toByteArray()

        // The scaled bitmap, not the original, is the one that crop detection, cropping and the
        // raw bitmap save all use.
        val scaledUpBitmap = utils.scaleToTargetResolution(compressedBytes, 2000000)

        var croppedBitmap: Bitmap? = null
        // The auto-crop switch is read from ImageCaptureInitializer's config, not from the
        // injected imageCaptureConfig.
        val cropPoints = if (ImageCaptureInitializer.getImageCaptureConfig().isAutoCropEnabled) {
            val cropPoints = cropPointHelper.performCropPointDetection(scaledUpBitmap)
            // Only the second part of the detected pair is applied to the bitmap, but the whole
            // pair is kept and saved below.
            croppedBitmap = cropPointHelper.applyCropPoints(scaledUpBitmap, cropPoints.second)
            cropPoints
        } else {
            croppedBitmap = scaledUpBitmap
            null
        }

        // saveRawBitmap is called with a null key and returns the new item key. It must run first,
        // because every later save is stored under that key.
        val batchPictureItemKey = readWriteBatchImagesUseCase.saveRawBitmap(null, scaledUpBitmap)
        readWriteBatchPictureItemInfoUseCase.saveCropPoints(batchPictureItemKey, cropPoints)
        readWriteBatchPictureItemInfoUseCase.saveRotation(batchPictureItemKey, rotation)
        // Both branches above assign croppedBitmap.
        readWriteBatchImagesUseCase.saveCroppedBitmap(batchPictureItemKey, croppedBitmap!!)
        // The thumbnail width is 80% of the screen width. For example, a 1080-pixel-wide screen
        // gives 864.
        val thumbnail = contextUtils.createThumbnail(croppedBitmap, (utils.getScreenWidth() * 0.8).toFloat(), contextUtils.getBatchThumbnailHeight())
        readWriteBatchImagesUseCase.saveThumbnailBitmap(batchPictureItemKey, thumbnail)

        // keep the original file bytes of the selected image
        readWriteBatchImagesUseCase.saveRawByte(batchPictureItemKey, compressedBytes)
        // Listeners are notified only after every save call above has returned.
        listeners.forEach { it.onGalleryImageFileReady() }
    }


    /**
     * Callbacks from handleSelectedImage.
     */
    interface Listener {
        fun onGalleryImageFileReady()
        fun onFormatNotSupported()
    }
}
