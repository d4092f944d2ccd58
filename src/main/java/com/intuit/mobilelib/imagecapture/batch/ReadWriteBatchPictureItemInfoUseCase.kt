/*
 * Stores per-picture crop points and rotation under a string key. Each setter writes the value
 * through batchPreference. saveCropPoints and saveRotation also patch the matching item found by
 * batchImagesContentManager, so the stored and in-memory copies agree. saveNormalizedCropPoints
 * first derives a rect and quad from a bitmap and a point list through utils, and writes only to
 * batchPreference.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect

import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF

class ReadWriteBatchPictureItemInfoUseCase(val batchPreference: BatchPreference, val utils: Utils, val batchImagesContentManager: BatchImagesContentManager){

    fun saveCropPoints(key: String, cropPoints: Pair<Rect, QuadrilateralF>?) {
        batchPreference.saveCropPoints(key, cropPoints)
        // A key with no matching item leaves only the preference updated, and a null cropPoints is
        // written to both places.
        batchImagesContentManager.findItemByKey(key)?.apply {
            this.cropPoints = cropPoints
        }
    }

    fun saveNormalizedCropPoints(key: String, bitmap: Bitmap, cropPoints: List<PointF>){
        val targetSourceImageRect = utils.getImageRect(bitmap)
        val quad = utils.convertPointListToQuad(cropPoints)
        val cropPoint = utils.scaleCropPointToQuad(targetSourceImageRect, quad)
        // If either helper returns null, nothing is saved and no error is reported.
        if (targetSourceImageRect != null && cropPoint != null) {
            batchPreference.saveCropPoints(key, Pair(targetSourceImageRect, cropPoint))
        }
    }

    fun saveRotation(key: String, rotation: Int) {
        batchPreference.saveRotation(key, rotation)
        batchImagesContentManager.findItemByKey(key)?.apply {
            this.rotation = rotation
        }
    }
}
