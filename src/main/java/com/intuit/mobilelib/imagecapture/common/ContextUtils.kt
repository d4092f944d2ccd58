/*
 * Wraps a Context to size things by display metrics and dimension resources, and to build a text
 * recognizer from the application context.
 */
package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.graphics.Bitmap

import com.google.android.gms.vision.text.TextRecognizer
import com.intuit.mobilelib.imagecapture.R

import kotlin.math.min

class ContextUtils(val context: Context, val utils: Utils) {

    fun getTextRecognizer(): com.google.android.gms.vision.text.TextRecognizer{
        return TextRecognizer.Builder(context.applicationContext).build()
    }

    /**
     * Multiplies by display density, so 10 dp at density 2.0 gives 20 px.
     */
    fun dpToPixel(dp: Float): Float {
        val res = context.resources
        return dp * res.displayMetrics.density
    }

    fun getBatchThumbnailHeight(): Float {
        return context.resources.getDimension(R.dimen.batch_thumbnail_height)
    }

    /**
     * Height is always maxHeight, and width follows the aspect ratio at that height and is then
     * capped at maxWidth. For example, a 2000x1000 bitmap with maxHeight 100 gives a width of 200,
     * unless maxWidth is smaller, in which case the aspect ratio changes.
     */
    fun createThumbnail(bitmap: Bitmap, maxWidth: Float = (utils.getScreenWidth() * 0.8).toFloat(), maxHeight: Float = getBatchThumbnailHeight()): Bitmap {
        val scaleFactor = bitmap.width.div(bitmap.height.toDouble()) * maxHeight
        return Bitmap.createScaledBitmap(bitmap, min(scaleFactor.toInt(), maxWidth.toInt()), maxHeight.toInt(), false)
    }
}
