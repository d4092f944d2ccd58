/*
 * Holds one captured picture's key, its raw, thumbnail, cropped and raw-byte files, rotation,
 * selection flag and optional crop rectangle paired with a quadrilateral.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.graphics.Rect
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import java.io.File

data class PictureItem(
    var key: String = "",
    var rawFile: File? = null,
    var thumbnailFile: File? = null,
    var croppedFile: File? = null,
    var rawByte: File? = null,
    var rotation: Int = 0,
    var isSelected: Boolean = false,
    var cropPoints: Pair<Rect, QuadrilateralF>? = null
)
