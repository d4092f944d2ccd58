/*
 * Produces crop quadrilaterals for images and applies them. A file is decoded to a bitmap, and the
 * corner points default to the full image bounds. Detection through scanbotHelpers may replace
 * that default with a detected quad that passes validate(). Results pair the image rect with a
 * quad, and a Pair is returned wherever CropPointsInfo is declared. Saved points are read from
 * batchPreference, and scaleCropPointToTargetImageRect re-expresses a quad for another image rect.
 */
package com.intuit.mobilelib.imagecapture.common

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

import com.intuit.mobilelib.imagecapture.batch.BatchPreference
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers

import java.io.File

class CropPointHelper(val utils: Utils, val contextUtils: ContextUtils, val scanbotHelpers: ScanbotHelpers, val batchPreference: BatchPreference) {

    fun applyCropPoints(file: File, cropQuad: QuadrilateralF): Bitmap? {
        val sourceImage = utils.fileToBitmap(file)
        return applyCropPoints(sourceImage, cropQuad)
    }

    /**
     * Returns null when the bitmap is null or normalization yields null. Otherwise the quad is
     * normalized against the image rect, flattened to a point list and passed with the filter name
     * "None" to filterAndCropWithBounds.
     */
    fun applyCropPoints(bitmap: Bitmap?, cropQuad: QuadrilateralF): Bitmap? {
        bitmap?.let { sourceImage ->
            val targetSourceImageRect = utils.getImageRect(sourceImage)
            val normalizedCropPoint = utils.normalizedCropPoint(targetSourceImageRect, cropQuad)
            normalizedCropPoint?.let {
                val cropPointAsList = utils.convertQuadToPointList(normalizedCropPoint)
                return scanbotHelpers.filterAndCropWithBounds(
                    sourceImage,
                    cropPointAsList,
                    "None"

                )
            } ?: return null
        } ?: return null
    }

    fun getCornerPoints(file: File): CropPointsInfo? {
        val sourceImage = utils.fileToBitmap(file)
        return sourceImage?.let { getCornerPoints(sourceImage) }
    }

    /**
     * The quad spans the rectangle from (0,0) to (width,height), so a 400x300 image gives the
     * rectangle from (0,0) to (400,300). It is the fallback whenever detection gives nothing
     * usable.
     */
    fun getCornerPoints(bitmap: Bitmap): Pair<Rect, QuadrilateralF> {
        val rect = utils.getImageRect(bitmap)
        val cornerRect = QuadrilateralF(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()))
        return Pair(rect, cornerRect)
    }

    fun getSavedCropPoints(key: String): CropPointsInfo? {
        return batchPreference.getCropPoints(key)
    }

    /**
     * Returns null only when the file cannot be decoded; a decoded image yields at least the
     * full-image corners.
     */
    fun performCropPointDetection(file: File): CropPointsInfo? {
        val sourceImage = utils.fileToBitmap(file)
        return sourceImage?.let { performCropPointDetection(sourceImage)  }
    }

    fun performCropPointDetection(bitmap: Bitmap): CropPointsInfo {
        val cornerPoints = getCornerPoints(bitmap)
        // Declared with var so that cornerQuad can be replaced below while targetSourceImageRect
        // stays as computed.
        var (targetSourceImageRect: Rect, cornerQuad: QuadrilateralF) = cornerPoints
        // Detected points are normalized against the image rect, converted to a quad, then scaled
        // back to that rect. A null from either conversion, or a scaled quad that fails
        // validate(), keeps the full-image default.
        val newPointList = scanbotHelpers.getPoints(bitmap, contextUtils.getTextRecognizer())
        val detectedCropPoint =
            utils.normalizedCropPointList(utils.getImageRect(bitmap), newPointList)
        val detectedCropQuad = utils.convertPointListToQuad(detectedCropPoint)
        if (detectedCropQuad != null) {
            val scaled = utils.scaleCropPointToQuad(targetSourceImageRect, detectedCropQuad)
            if (scaled != null && scaled.validate()) {
                cornerQuad = scaled
            }
        }
        return Pair(targetSourceImageRect, cornerQuad)
    }


    /**
     * Divides every corner coordinate by the ratio of source size to target size. For example, a
     * source 1000 wide with a target 500 wide gives xScaleFactor 2, so x=800 becomes 400. Only the
     * widths and heights are used, never the rects' offsets. The returned pair carries
     * targetImageRect.
     */
    fun scaleCropPointToTargetImageRect(
        cropPoints: CropPointsInfo,
        targetImageRect: Rect
    ): CropPointsInfo {
        val (targetSourceImageRect, cornerPoints) = cropPoints
        val detectedWidth = targetSourceImageRect.right - targetSourceImageRect.left
        val detectedHeight = targetSourceImageRect.bottom - targetSourceImageRect.top
        val targetWidth = targetImageRect.right - targetImageRect.left
        val targetHeight = targetImageRect.bottom - targetImageRect.top
        // A source of zero width or height gives a factor of 0, which makes the divided
        // coordinates infinite or NaN.
        val xScaleFactor = detectedWidth.toFloat() / targetWidth
        val yScaleFactor = detectedHeight.toFloat() / targetHeight
        val newQuadrilateralF =
            QuadrilateralF(cornerPoints)
        newQuadrilateralF.topLeft.x = newQuadrilateralF.topLeft.x / xScaleFactor
        newQuadrilateralF.topLeft.y = newQuadrilateralF.topLeft.y / yScaleFactor
        newQuadrilateralF.topRight.x = newQuadrilateralF.topRight.x / xScaleFactor
        newQuadrilateralF.topRight.y = newQuadrilateralF.topRight.y / yScaleFactor
        newQuadrilateralF.bottomLeft.x = newQuadrilateralF.bottomLeft.x / xScaleFactor
        newQuadrilateralF.bottomLeft.y = newQuadrilateralF.bottomLeft.y / yScaleFactor
        newQuadrilateralF.bottomRight.x = newQuadrilateralF.bottomRight.x / xScaleFactor
        newQuadrilateralF.bottomRight.y = newQuadrilateralF.bottomRight.y / yScaleFactor
        return Pair(targetImageRect, newQuadrilateralF)
    }
}
