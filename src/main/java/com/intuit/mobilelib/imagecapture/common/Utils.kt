/*
 * Stateless helpers for a capture flow. They convert crop quadrilaterals between lists and quads,
 * and between pixel and 0–1 fractional coordinates. They read EXIF rotation, size and decode
 * images against a pixel budget, and adjust dialogs and screen metrics. generateFinalImageOutput
 * chains several of them: measureBitmapSize reads the dimensions, getDefaultCropPoints supplies a
 * full-frame crop when none is given, normalizedCropPoint turns pixels into fractions, and
 * convertQuadToPointList orders the corners for ScanbotHelpers.
 */
package com.intuit.mobilelib.imagecapture.common

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers

import java.io.File
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds no fields, so one instance can serve every caller and its methods can be called in any
 * order.
 */
class Utils {

    /**
     * The list is read in the order convertQuadToPointList writes it (top-left, top-right,
     * bottom-right, bottom-left). Items 3 and 2 are swapped to match the top-left, top-right,
     * bottom-left, bottom-right argument order used elsewhere in this class. Any size other than 4
     * gives null.
     */
    fun convertPointListToQuad(cropPoints: List<PointF>): QuadrilateralF? {
        if (cropPoints.size == 4) {
            return QuadrilateralF(
                cropPoints[0],
                cropPoints[1],
                cropPoints[3],
                cropPoints[2]
            )
        }
        return null
    }

    /**
     * Builds new PointF copies, so changing the returned list never touches the quad.
     */
    fun convertQuadToPointList(quad: QuadrilateralF): List<PointF> {
        val cropPoints: MutableList<PointF> = ArrayList()
        cropPoints.add(PointF(quad.topLeft.x, quad.topLeft.y))
        cropPoints.add(PointF(quad.topRight.x, quad.topRight.y))
        cropPoints.add(PointF(quad.bottomRight.x, quad.bottomRight.y))
        cropPoints.add(PointF(quad.bottomLeft.x, quad.bottomLeft.y))
        return cropPoints
    }

    fun fileToBitmap(file: File): Bitmap? {
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    /**
     * Expects pointListQuadPair as the image rect plus a quad in that rect's pixel coordinates.
     * The quad is scaled to fractions of the rect before it is handed on. The orientation is
     * truncated to whole degrees.
     */
    fun generateFinalImageOutput(
        byteArray: ByteArray,
        pointListQuadPair: Pair<Rect, QuadrilateralF>?,
        bitmapOrientation: Float,
        targetImageResolution: Int,
        filter: String
    ): ByteArray {
        val imageSize = measureBitmapSize(byteArray)

        // With no crop given, the whole image is used, so the crop covers the full frame.
        val generatedPointListQuadPair = pointListQuadPair ?: getDefaultCropPoints(imageSize.first, imageSize.second)

        val normalizedQuad = normalizedCropPoint(
            generatedPointListQuadPair.first,
            generatedPointListQuadPair.second)

        // normalizedCropPoint returns null only for null arguments, and both are non-null here.
        val finalPointList = convertQuadToPointList(normalizedQuad!!)


        return ScanbotHelpers.getInstance().filterAndCropWithBounds(
            byteArray,
            imageSize.first,
            imageSize.second,
            finalPointList,
            bitmapOrientation.toInt(),
            false,
            targetImageResolution.toDouble(),
            filter
        )
    }

    /**
     * Example: 4000×3000 gives Rect(0,0,4000,3000) and a quad over the same bounds in floats.
     */
    fun getDefaultCropPoints(imageWidth: Int, imageHeight: Int): Pair<Rect, QuadrilateralF> {
        val fullImageRect = Rect(0, 0, imageWidth, imageHeight)
        val polygonPointList = RectF(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())
        val polygonQuad = QuadrilateralF(polygonPointList)

        return Pair(fullImageRect, polygonQuad)
    }

    /**
     * Each call makes a new Handler, and anything posted to it runs on the main thread.
     */
    fun getHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    fun getImageRect(bitmap: Bitmap): Rect {
        val width: Int = bitmap.width
        val height: Int = bitmap.height
        return android.graphics.Rect(0, 0, width, height)
    }

    /**
     * Maps the EXIF rotation tag to a negative angle. For example, ROTATE_90 gives −270, which
     * turns the image the same way as +90 when passed to rotateBitmap. A null exif or a missing
     * tag returns 0 at once.
     */
    fun getOrientation(exif: ExifInterface?): Int {
        var rotate = 0
        try {
            val orientString: String =
                exif?.getAttribute(ExifInterface.TAG_ORIENTATION) ?: return rotate
            val orientation: Int = orientString.toInt()
            rotate = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> -270
                ExifInterface.ORIENTATION_ROTATE_180 -> -180
                ExifInterface.ORIENTATION_ROTATE_270 -> -90
                else -> 0
            }
        } catch (e: Exception) {
            // an unreadable orientation value leaves the rotation at 0
        }

        return rotate
    }

    /**
     * Pixel count, for example 4000×3000 = 12,000,000.
     */
    fun getResolution(bitmap: Bitmap): Int {
        return (bitmap.width * bitmap.height)
    }

    fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /**
     * Divides by 1024 twice, so 3,145,728 bytes gives 3.0.
     */
    fun getSizeInMb(bitmap: Bitmap): Double {
        return (bitmap.byteCount.toDouble() / 1024 / 1024)
    }

    fun getSizeInMb(byteArray: ByteArray): Double {
        return (byteArray.size.toDouble() / 1024 / 1024)
    }

    fun getSizeInMb(bytes: Int): Double {
        return (bytes.toDouble() / 1024 / 1024)
    }

    fun getSizeInMb(file: File): Double {
        return (file.length().toDouble() / 1024 / 1024)
    }

    /**
     * Judges only the file name's ending, ignoring case. The file contents are not checked.
     */
    fun isImageSupported(filePath: String): Boolean {
        return filePath.endsWith(".jpg", ignoreCase = true) ||
                filePath.endsWith(".png", ignoreCase = true) ||
                filePath.endsWith(".jpeg", ignoreCase = true) ||
                filePath.endsWith(".bmp", ignoreCase = true)
    }

    /**
     * Copies the window's current attributes, sets width and height to wrap content, and applies
     * them again. The dialog must already have a window, or the !! throws.
     */
    fun keepDialogOrientation(dialog: Dialog) {
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setAttributes(params)
    }

    /**
     * Divides each corner by the rect's size to get fractions. For example, (1000,750) in a
     * 4000×3000 rect gives (0.25,0.25). Null input returns null.
     */
    fun normalizedCropPoint(imageRect: Rect?, cropQuadPointArray: QuadrilateralF?): QuadrilateralF? {
        if (imageRect != null && cropQuadPointArray != null) {
            val imageWidth: Int = imageRect.width()
            val imageHeight: Int = imageRect.height()
            val topLeft: PointF = cropQuadPointArray.topLeft
            val transformedTopLeftCrop = PointF(topLeft.x, topLeft.y)
            transformedTopLeftCrop.x = topLeft.x / imageWidth.toFloat()
            transformedTopLeftCrop.y = topLeft.y / imageHeight.toFloat()
            val topRight: PointF = cropQuadPointArray.topRight
            val transformedTopRightCrop = PointF(topRight.x, topRight.y)
            transformedTopRightCrop.x = topRight.x / imageWidth.toFloat()
            transformedTopRightCrop.y = topRight.y / imageHeight.toFloat()
            val bottomLeft: PointF = cropQuadPointArray.bottomLeft
            val transformedBottomLeftCrop = PointF(bottomLeft.x, bottomLeft.y)
            transformedBottomLeftCrop.x = bottomLeft.x / imageWidth.toFloat()
            transformedBottomLeftCrop.y = bottomLeft.y / imageHeight.toFloat()
            val bottomRight: PointF = cropQuadPointArray.bottomRight
            val transformedBottomRightCrop = PointF(bottomRight.x, bottomRight.y)
            transformedBottomRightCrop.x = bottomRight.x / imageWidth.toFloat()
            transformedBottomRightCrop.y = bottomRight.y / imageHeight.toFloat()
            return QuadrilateralF(
                transformedTopLeftCrop,
                transformedTopRightCrop,
                transformedBottomLeftCrop,
                transformedBottomRightCrop
            )
        }
        return null
    }

    /**
     * Points beyond the rect are clamped to its width or height before dividing. The clamping
     * changes the caller's Point objects in place, and values below zero are not clamped. A null
     * argument gives an empty list.
     */
    fun normalizedCropPointList(imageRect: Rect?, cropQuadPointArray: List<Point>?): List<PointF> {
        val transformedCropPointArray: MutableList<PointF> = ArrayList()
        if (imageRect != null && cropQuadPointArray != null) {
            val imageWidth: Int = imageRect.width()
            val imageHeight: Int = imageRect.height()
            for (cropPoint in cropQuadPointArray) {
                if (cropPoint.x > imageWidth) {
                    cropPoint.x = imageWidth
                }
                if (cropPoint.y > imageHeight) {
                    cropPoint.y = imageHeight
                }
                val transformCrop =
                    PointF(cropPoint.x.toFloat() / imageWidth, cropPoint.y.toFloat() / imageHeight)
                transformedCropPointArray.add(transformCrop)
            }
        }
        return transformedCropPointArray
    }

    /**
     * Returns a new bitmap rotated about its origin with filtering. At 90 or 270 degrees the width
     * and height swap.
     */
    fun rotateBitmap(bitmap: Bitmap, orientation: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(orientation)
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    /**
     * Reverses normalizedCropPoint by multiplying each fraction by the rect's size and rounding to
     * whole pixels. For example, (0.25,0.25) in 4000×3000 gives (1000,750).
     */
    fun scaleCropPointToQuad(imageRect: Rect?, cropQuadPointArray: QuadrilateralF?): QuadrilateralF? {
        if (imageRect != null && cropQuadPointArray != null) {
            val imageWidth: Int = imageRect.width()
            val imageHeight: Int = imageRect.height()
            val topLeft: PointF = cropQuadPointArray.topLeft
            val transformedTopLeftCrop = PointF(topLeft.x, topLeft.y)
            transformedTopLeftCrop.x = Math.round(transformedTopLeftCrop.x * imageWidth.toFloat()).toFloat()
            transformedTopLeftCrop.y = Math.round(transformedTopLeftCrop.y * imageHeight.toFloat()).toFloat()

            val topRight: PointF = cropQuadPointArray.topRight
            val transformedTopRightCrop = PointF(topRight.x, topRight.y)
            transformedTopRightCrop.x = Math.round(transformedTopRightCrop.x * imageWidth.toFloat()).toFloat()
            transformedTopRightCrop.y = Math.round(transformedTopRightCrop.y * imageHeight.toFloat()).toFloat()

            val bottomLeft: PointF = cropQuadPointArray.bottomLeft
            val transformedBottomLeftCrop = PointF(bottomLeft.x, bottomLeft.y)
            transformedBottomLeftCrop.x = Math.round(transformedBottomLeftCrop.x * imageWidth.toFloat()).toFloat()
            transformedBottomLeftCrop.y = Math.round(transformedBottomLeftCrop.y * imageHeight.toFloat()).toFloat()

            val bottomRight: PointF = cropQuadPointArray.bottomRight
            val transformedBottomRightCrop = PointF(bottomRight.x, bottomRight.y)
            transformedBottomRightCrop.x = Math.round(transformedBottomRightCrop.x * imageWidth.toFloat()).toFloat()
            transformedBottomRightCrop.y = Math.round(transformedBottomRightCrop.y * imageHeight.toFloat()).toFloat()

            return QuadrilateralF(
                transformedTopLeftCrop,
                transformedTopRightCrop,
                transformedBottomLeftCrop,
                transformedBottomRightCrop
            )
        }
        return null
    }

    /**
     * Finds the largest power of two by which both sides can be divided and still reach the
     * requested size. For example, 4000×3000 against 1000×1000 passes at 2 (2000×1500) and stops
     * at 4 (750 < 1000), so it returns 2.
     */
    fun calculateInSampleSize(
        width: Int,
        height: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            // Double the sample size while both dimensions at the doubled size still reach the requested size
            while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
                inSampleSize *= 2
            }
        }


        return inSampleSize
    }

    /**
     * Returns a bitmap of at most about targetImageResolution pixels, keeping the aspect ratio.
     */
    fun scaleDownToTargetResolution(byteArray: ByteArray, targetImageResolution: Int): Bitmap {

        val imageSize = measureBitmapSize(byteArray)
        var imageWidth = imageSize.first
        var imageHeight = imageSize.second




        val currentResolution =imageWidth * imageHeight
        var scaleFactor = 1

        // Finds the first whole factor whose square divides the pixel count to the target or
        // below. For example, 12,000,000 against 3,000,000 stops at 2.
        while (currentResolution * (1.0 / (scaleFactor.toDouble().pow(2.0))) > targetImageResolution) {
            scaleFactor++
        }

        if (scaleFactor > 1) {
            // Steps back one so the decoded image stays at or above the target before the exact
            // resize. For example, 2 becomes 1, so that image is decoded at full size.
            scaleFactor--

            val options = BitmapFactory.Options()
            options.inSampleSize = scaleFactor
            options.inJustDecodeBounds = false

            val scaledImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)


            // Scaling each side by the square root of the pixel ratio hits the pixel target. For
            // example, sqrt(12M/3M)=2 turns 4000×3000 into 2000×1500.
            val finalScaleFactor = sqrt(currentResolution / targetImageResolution.toDouble())


            if (finalScaleFactor > 1) {

                imageWidth = (imageWidth / finalScaleFactor).toInt()
                imageHeight = (imageHeight / finalScaleFactor).toInt()
            }

            return Bitmap.createScaledBitmap(
                scaledImage,
                imageWidth,
                imageHeight,
                true)
        } else {
            // The image is already within the target, so it is decoded as is.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
        }
    }

    /**
     * Downsamples only by powers of two through calculateInSampleSize, so the result can remain
     * above the target.
     */
    fun scaleToTargetResolution(byteArray: ByteArray, targetImageResolution: Int): Bitmap {

        val imageSize = measureBitmapSize(byteArray)
        val imageWidth = imageSize.first
        val imageHeight = imageSize.second
        // Calculate inSampleSize
        val scaleFactor = if (imageWidth * imageHeight > targetImageResolution) {
            // A square side with the target area is used as the requested size. For example,
            // 4,000,000 gives 2000, so 4000×3000 stays at sample size 1 because 3000/2 falls below
            // 2000.
            val reqDimention = sqrt(targetImageResolution.toDouble()).toInt()

            calculateInSampleSize(imageWidth, imageHeight, reqDimention, reqDimention)
        } else {
            1
        }
        // Decode bitmap with inSampleSize set
        val options = BitmapFactory.Options()
        options.inSampleSize = scaleFactor
        options.inJustDecodeBounds = false


        return try {
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
        } catch (ex: OutOfMemoryError) {
            System.gc()
            options.inSampleSize = 4
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
        }
    }

    /**
     * Scales both sides by sqrt(current/target). This enlarges the image when the target exceeds
     * its current pixel count.
     */
    fun scaleToTargetResolution(
        realImage: Bitmap,
        targetImageResolution: Float,
        filter: Boolean = false
    ): Bitmap {
        val realImageResolution = (realImage.width * realImage.height).toDouble()
        val finalScaleFactor = sqrt(realImageResolution / targetImageResolution)


        return Bitmap.createScaledBitmap(
            realImage,
            (realImage.width / finalScaleFactor).toInt(),
            (realImage.height / finalScaleFactor).toInt(),
            filter)
    }

    /**
     * Bounds-only decoding fills outWidth and outHeight without allocating pixels. Data that
     * cannot be decoded leaves them at −1.
     */
    fun measureBitmapSize(byteArray: ByteArray): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
        val imageWidth = options.outWidth
        val imageHeight = options.outHeight
        return Pair(imageWidth, imageHeight)
    }
}
