/*
 * Turns a gallery image Uri into an ImageData and tells registered listeners the outcome.
 * handleSelectedImage resolves the Uri to a file path and checks the format through Utils. If both
 * succeed, it reads EXIF size, GPS position and orientation into the ImageData and calls
 * onImageDataReady; otherwise it calls onFormatNotSupported. Listeners come from BaseObservable
 * and are called on the calling thread.
 */
package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.media.ExifInterface
import android.net.Uri
import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.util.RealPathUtil
import java.io.IOException

open class SelectedFromGalleryHandler(val context: Context, val utils: Utils, val realPathUtil: RealPathUtil): BaseObservable<SelectedFromGalleryHandler.Listener>() {

    interface Listener{
        /**
         * The empty default body means an implementer only has to override onFormatNotSupported.
         */
        fun onImageDataReady(imageData: ImageData){

        }

        fun onFormatNotSupported()
    }

    /**
     * The pair holds (width, height) as raw EXIF strings, and each entry is null when its tag is
     * absent.
     */
    protected fun getImageWidthAndHeight(exifInterface: ExifInterface): Pair<String?, String?> {
        val height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
        val width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
        return Pair(width, height)
    }

    open fun handleSelectedImage(imageUri: Uri){
        val imageData = ImageData(imageUri)
        val realPath = realPathUtil.getRealPath(context, imageUri)
        // A null path short-circuits, so isImageSupported never sees null.
        if (realPath != null && utils.isImageSupported(realPath)) {
            setupImageInfo(realPath, imageData)
            notifyImageProccesReady(imageData)
        } else {
            notifyFormatNotSupported()
        }
    }

    fun notifyFormatNotSupported(){
        listeners.forEach {
            it.onFormatNotSupported()
        }
    }

    fun notifyImageProccesReady(imageData: ImageData){
        listeners.forEach {
            it.onImageDataReady(imageData)
        }
    }

    protected fun setupImageInfo(filePath: String, imageData: ImageData){
        // Rotation is reset first, so it stays 0 when opening the EXIF data throws IOException.
        imageData.imageRotation = 0
        try {
            ExifInterface(filePath).apply {
                val widthAndHeight = getImageWidthAndHeight(this)
                val latAndLong = getLocation(this)

                widthAndHeight.first?.let {
                    imageData.addExifData("orig_width", it)
                }

                widthAndHeight.second?.let {
                    imageData.addExifData("orig_height", it)
                }

                latAndLong.first?.let {
                    imageData.addExifData("lat", it)
                }

                latAndLong.second?.let {
                    imageData.addExifData("long", it)
                }

                imageData.imageRotation = utils.getOrientation(this)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * getLatLong fills the array with latitude then longitude and returns false without GPS tags;
     * 37.5f becomes "37.5".
     */
    protected fun getLocation(exifInterface: ExifInterface): Pair<String?, String?> {
        val latLong = FloatArray(2)

        if (exifInterface.getLatLong(latLong)) {
            return Pair(latLong[0].toString(), latLong[1].toString())
        }

        return Pair(null, null)
    }
}
