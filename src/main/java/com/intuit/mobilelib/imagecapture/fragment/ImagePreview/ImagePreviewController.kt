/*
 * Defines the controller that the preview fragment forwards its lifecycle calls to, with empty
 * default hooks so subclasses override only what they need. Subclasses must build the view and
 * decide back handling. Shared helpers read the image data from arguments and change the host
 * activity's orientation, its full-screen flag and instance retention.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory

abstract class ImagePreviewController(val context: Context, val fragment: Fragment, val viewMvcFactory: ViewMvcFactory) {

    open var imagePreviewListener: ImagePreviewListener? = null

    /**
     * Read from the fragment on each access, so it is null until arguments have been set.
     */
    val arguments: Bundle? get() = fragment.arguments

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    open fun onActivityCreated(savedInstanceState: Bundle?) {

    }

    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }


    /**
     * The fragment returns this value from its own onBackPressed.
     */
    abstract fun onBackPressed(): Boolean

    /**
     * Append imageData object information in Bundle object
     * @param outState bundle to save the state into
     */
    open fun onSaveInstanceState(outState: Bundle) {

    }

    /**
     * get imageData object information from Bundle object
     * @param bundle bundle holding the image data under [ImagePreviewFragment.ARG_IMAGE_DATA]
     */
    fun getImageData(bundle: Bundle?): ImageData? {
        // Returns null when the bundle is null or has nothing under the key; a stored value of
        // another type makes the cast throw.
        return if(bundle != null) bundle.getSerializable(ImagePreviewFragment.ARG_IMAGE_DATA) as ImageData? else null
    }

    fun releaseOrientationLock() {
        // requireActivity throws if the fragment is detached; UNSPECIFIED lets the system pick the
        // orientation again, undoing setLockPortraitOrientation.
        fragment.requireActivity().requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun setLockPortraitOrientation() {
        fragment.requireActivity().requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
    }

    fun setFullScreen() {
        // Safe calls make this do nothing without an activity; the assignment replaces any other
        // system UI flags with the full-screen flag alone.
        fragment.activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    fun setRetainInstance() {
        // Keeps this fragment object and its fields across activity recreation.
        fragment.retainInstance = true
    }

    open fun onCreate(savedInstanceState: Bundle?) {

    }

    open fun onDestroy() {
    }

    /**
     * Called when the view previously created by [[onCreateView]] has
     * been detached from the fragment.
     */
    open fun onDestroyView() {
    }

}
