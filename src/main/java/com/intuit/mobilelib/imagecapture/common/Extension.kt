/*
 * Small extensions for decoding and reading files, rotating bitmaps and filtering rapid repeat
 * clicks.
 */
package com.intuit.mobilelib.imagecapture.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.SystemClock
import android.view.View

import java.io.File

import org.apache.commons.io.FileUtils

/**
 * Null for a missing, unreadable or non-image file, as decodeFile gives.
 */
fun File.toBitmap(): Bitmap? = BitmapFactory.decodeFile(absolutePath)
/**
 * Returns a new filtered bitmap. For 90 or 270 degrees, the result's width and height are swapped.
 */
fun Bitmap.rotate(angle: Float): Bitmap{
    val matrix = Matrix()
    matrix.postRotate(angle)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
fun File.toByteArray(): ByteArray = FileUtils.readFileToByteArray(this)

/**
 * A click within debounceTime ms of the last accepted click is dropped. lastClickTime is set only
 * after action returns, so a slow action lengthens the window. Each call installs a new listener
 * with its own timer.
 */
fun View.clickWithDebounce(debounceTime: Long = 600L, action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action.invoke()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
