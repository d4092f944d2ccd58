/*
 * Declares the observable single-image preview view, whose listeners get one callback each for
 * thumbnail, finish, rotate, crop and camera.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage

import com.intuit.mobilelib.imagecapture.common.views.ObservableViewMvc

interface SingleImagePreviewMvc : ObservableViewMvc<SingleImagePreviewMvc.Listener> {

    interface Listener {
        fun onThumbnailItemClicked()
        fun onFinishButtonClicked()
        fun onRotateButtonClicked()
        fun onCropButtonClicked()
        fun onCameraButtonClicked()
    }
}
