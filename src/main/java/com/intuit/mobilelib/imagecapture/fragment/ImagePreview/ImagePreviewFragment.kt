/*
 * Hosts the image preview screen by handing each lifecycle callback to a controller taken from the
 * composition root in onCreate. A listener set before onCreate is stored and given to the
 * controller once it exists; a listener set later goes to both. newInstance packs the image data
 * and flags into arguments, which the controller reads back. Until onCreate runs, every forwarded
 * call does nothing because the controller is null.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.fragment.BaseFragment

class ImagePreviewFragment : BaseFragment() {

    /**
     * Kept here because setImagePreviewListener can be called before the controller exists.
     */
    private var imagePreviewListener: ImagePreviewListener? = null

    private var imagePreviewController: ImagePreviewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imagePreviewController = compositionRoot.imagePreviewController
        // Passes on a listener set before creation, so it must follow the controller assignment.
        imagePreviewController?.imagePreviewListener = imagePreviewListener
        imagePreviewController?.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Yields null, meaning no view, when there is no controller.
        return imagePreviewController?.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imagePreviewController?.onViewCreated(view,savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        imagePreviewController?.onActivityCreated(savedInstanceState)
    }

    fun onBackPressed(): Boolean {
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBackButtonPreview()
        // Every back press is logged first; without a controller, true is returned.
        return imagePreviewController?.onBackPressed() ?: true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the controller writes to outState here.
        imagePreviewController?.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imagePreviewController?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        imagePreviewController?.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        imagePreviewController?.onDestroyView()
    }

    fun setImagePreviewListener(listener: ImagePreviewListener){
        imagePreviewListener = listener
        // Updates both places so the listener reaches the controller whether or not onCreate has
        // run yet.
        imagePreviewController?.imagePreviewListener = listener
    }

    companion object {

        const val ARG_IMAGE_DATA = "imageData" //non-null object of type ImageData
        const val ARG_DEBUG = "debug" //boolean
        const val ARG_IS_FIRST_CAPTURE = "isFirstCapture" //boolean

        /**
         * Unlike the const keys, this is a var whose setter is private, so only this class can
         * change it.
         */
        var CROP_KEY = "croppingEnabled"
            private set

        /**
         * Creates a fragment for an image preview
         * @param imageData ImageData object
         * @param debug debug flag
         * @return the fragment for the given image
         */
        @JvmOverloads
        fun newInstance(imageData: ImageData, debug: Boolean, isFirstCapture: Boolean = true): ImagePreviewFragment {
            // With JvmOverloads, Java callers also get a two-argument overload in which
            // isFirstCapture is true.
            val fragment = ImagePreviewFragment()
            val bundle = Bundle()
            // Stored as Serializable, matching the cast in ImagePreviewController.getImageData.
            bundle.putSerializable(ARG_IMAGE_DATA, imageData)
            bundle.putBoolean(ARG_DEBUG, debug)
            bundle.putBoolean(ARG_IS_FIRST_CAPTURE, isFirstCapture)
            fragment.arguments = bundle

            return fragment
        }
    }
}
