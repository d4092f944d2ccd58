/*
 * Shows the batch-capture cache-full alert and the gallery image-format alert. Each method posts
 * its work to the handler from utils.getHandler(), so the dialog is built and shown when that
 * handler runs it, not on the caller's stack. All three dialogs are non-cancelable, so only the
 * positive button closes them. utils.keepDialogOrientation is applied right after show().
 */
package com.intuit.mobilelib.imagecapture.common

import android.app.AlertDialog
import android.content.Context

import com.intuit.mobilelib.imagecapture.R

class DialogHelper(private val context: Context, private val utils: Utils) {

    /**
     * action runs only when the user taps the review button; no other path leads out of the
     * dialog.
     */
    fun showBatchCaptureCacheFull(action: Runnable) {
        utils.getHandler().post(object : Runnable {
            override fun run() {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full)
                    .setTitle(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full_title)
                    .setCancelable(false)
                    .setPositiveButton(
                        R.string.sc_imagecapture_camera_preview_batch_capture_cache_full_review_images
                    ) { _, _ -> action.run() }
                val alertDialog = builder.create()
                alertDialog.show()
                utils.keepDialogOrientation(alertDialog)
            }
        })
    }



    /**
     * Shows the same message and title as the overload above, but its button only dismisses the
     * dialog and its label is the literal "ok" rather than a string resource.
     */
    fun showBatchCaptureCacheFull() {
        utils.getHandler().post(object : Runnable {
            override fun run() {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full)
                    .setTitle(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full_title)
                    .setCancelable(false)
                    .setPositiveButton("ok") { _, _ -> }
                val alertDialog = builder.create()
                alertDialog.show()
                utils.keepDialogOrientation(alertDialog)
            }
        })
    }

    /**
     * No title is set; only the unsupported-format message and an "ok" button are shown.
     */
    fun showGalleryImageFormatError() {
        utils.getHandler().post(object : Runnable {
            override fun run() {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.sc_imagecapture_camera_preview_image_format_not_supported)
                    .setCancelable(false)
                    .setPositiveButton("ok") { _, _ -> }
                val alertDialog = builder.create()
                alertDialog.show()
                utils.keepDialogOrientation(alertDialog)
            }
        })

    }
}
