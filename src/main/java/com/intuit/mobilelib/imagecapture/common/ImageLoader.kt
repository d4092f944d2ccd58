package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.widget.ImageView
import java.io.File

class ImageLoader(val context: Context, val utils: Utils) {

    /**
     * A null file, or one that does not decode, does nothing and leaves the view's current image
     * as it is. The bitmap is decoded on the calling thread.
     */
    fun loadImageFromFile(imageView: ImageView, file: File?, rotation: Int = 0) {
        file?.let {
            val bitmap = it.toBitmap() ?: return
            imageView.setImageBitmap(bitmap.rotate(rotation.toFloat()))
        }
    }
}
