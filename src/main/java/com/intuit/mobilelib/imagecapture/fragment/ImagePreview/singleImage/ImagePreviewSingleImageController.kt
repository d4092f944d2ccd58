/*
 * Hosts a single-image preview for a fragment. onCreate builds an ImagePreviewView from the
 * fragment's arguments, onCreateView returns it, and the other lifecycle callbacks forward to it.
 * The crop toggle is carried across recreation in the saved-state bundle under CROP_KEY.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.ImagePreviewView
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewController
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewFragment
import com.intuit.mobilelib.imagecapture.util.LogUtil

class ImagePreviewSingleImageController(
    context: Context,
    fragment: Fragment,
    viewMvcFactory: ViewMvcFactory
) : ImagePreviewController(context, fragment, viewMvcFactory) {

    /**
     * Null until onCreate finds image data; every caller null-checks it.
     */
    var imagePreviewView: ImagePreviewView? = null

    override var imagePreviewListener: ImagePreviewListener? = null
        set(value) {
            field = value
            // This only reaches a view that already exists, so onCreate passes on any listener
            // that was set before the view was built.
            imagePreviewView?.setImagePreviewListener(value)
        }

    /**
     * Returns null only when the bundle is null; a missing key gives false.
     */
    fun getDebug(bundle: Bundle?): Boolean? {
        return bundle?.getBoolean("debug", false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        imagePreviewView?.onActivityStateChanged()
    }

    override fun onBackPressed(): Boolean {
        imagePreviewView?.handleBackButton()
        // Always returns false, whatever the view did with the back press.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        setRetainInstance()

        val imageData = getImageData(fragment.arguments)
        val debug = getDebug(fragment.arguments)
        // Without image data no view is built, the listener is told to cancel, and onCreateView
        // later returns null.
        if (imageData != null) {
            imagePreviewView = ImagePreviewView(context, imageData, viewMvcFactory)
            imagePreviewView?.setImagePreviewListener(imagePreviewListener)
            imagePreviewView?.setDebug(debug!!)
        } else {
            imagePreviewListener?.onImagePreviewCancel()
            LogUtil.d("ImageData was null")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Restores the crop toggle and context only on recreation; a missing key reads as false.
        savedInstanceState?.let { bundle ->
            imagePreviewView?.setCroppingEnabled(bundle.getBoolean(ImagePreviewFragment.CROP_KEY))
            imagePreviewView?.setContext(context)
        }
        return imagePreviewView
    }

    override fun onDestroy() {
        imagePreviewView?.clearImageView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nulls the imageData argument, then saves the crop flag for onCreateView to restore,
        // using false when no view exists.
        arguments?.putSerializable("imageData", null)
        outState?.putBoolean(ImagePreviewFragment.CROP_KEY, imagePreviewView?.getCroppingEnabled() ?: false)
    }

}
