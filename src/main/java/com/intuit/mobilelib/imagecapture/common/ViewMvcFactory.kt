/*
 * Builds the preview views, handing each one the shared inflater, UI config, image loader or Utils
 * instance it needs. Every call creates a new view object. The batch preview receives the factory
 * itself, so it can create thumbnail list items through getThumbnailListItemMvc.
 */
package com.intuit.mobilelib.imagecapture.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.BatchImagePreviewMvc
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.BatchImagePreviewMvcImpl
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem.ThumbnailListItemMvc
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem.ThumbnailListItemMvcImp
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.SingleImagePreviewMvc
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.SingleImagePreviewMvcImpl

class ViewMvcFactory(
    val layoutInflater: LayoutInflater,
    val uiConfigWrapper: UIConfigWrapper,
    val imageLoader: ImageLoader,
    val utils: Utils) {

        /**
         * rootView is passed on, so the single preview can work with an existing view as well as
         * inflating into parent.
         */
        fun getSingleImagePreviewMvc(rootView: View, parent: ViewGroup?): SingleImagePreviewMvc {
            return SingleImagePreviewMvcImpl(rootView,layoutInflater, parent, uiConfigWrapper)
        }

        fun getBatchImagePreviewMvc(parent: ViewGroup?): BatchImagePreviewMvc {
            return BatchImagePreviewMvcImpl(layoutInflater, parent, uiConfigWrapper, this,utils)
        }


        fun getThumbnailListItemMvc(parent: ViewGroup?): ThumbnailListItemMvc {
            return ThumbnailListItemMvcImp(layoutInflater, parent, imageLoader, utils)
        }

}
