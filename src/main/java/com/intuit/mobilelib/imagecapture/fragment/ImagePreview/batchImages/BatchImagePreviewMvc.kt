/*
 * Defines the contract for the batch image preview screen: the view reports user actions through
 * Listener and is driven by calls from its owner. Calls cover toggling blocking and progress
 * overlays, switching between the preview and crop top button sets, showing the staged image from
 * a bitmap or file with rotation and crop points, and keeping the thumbnail list in step with item
 * removal, insertion and selection.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import android.graphics.Bitmap
import android.graphics.Rect

import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.views.ObservableViewMvc
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF

import java.io.File

interface BatchImagePreviewMvc : ObservableViewMvc<BatchImagePreviewMvc.Listener> {

    interface Listener {
        fun onCancelButtonClicked()
        fun onCropButtonClicked()
        fun onRotateButtonClicked()
        fun onDeleteButtonClicked()
        fun onGalleryButtonClicked()
        fun onSendButtonClicked()
        /**
         * Carries the crop quadrilateral the user confirmed, so the listener receives the crop
         * shape along with the click.
         */
        fun onCropConfirmButtonClicked(cropQuad:QuadrilateralF)
        fun onThumbnailItemClicked(pictureItem: PictureItem)
    }

    fun isCropTopButtonListVisible() : Boolean
    fun showBlockingView()
    fun hideBlockingView()
    fun showProgressBar()
    fun hideProgressBar()
    fun showCropTopButtonList()
    fun showPreviewTopButtonList()
    fun smoothScrollToPosition(index:Int)
    fun enableSendButton()
    fun disableSendButton()
    fun setSendButtonNumber(count:Int)
    fun showSendButtonBottom()
    fun bindStageImage(stageBitmap: Bitmap?)
    fun bindStageImage(stageFile: File?)
    fun rotateStageImage(rotation:Int, shouldAnimate: Boolean)
    /**
     * Takes the rectangle and quadrilateral as one pair, so both must be supplied together.
     */
    fun showCropPoints(cropPoints: Pair<Rect, QuadrilateralF>)
    fun hideCropPoints()
    fun bindPictureItems(pictureItemList:List<PictureItem>?)
    /**
     * These notify calls report single-item changes to the thumbnail list after bindPictureItems
     * has supplied it.
     */
    fun notifyPictureItemRemoved(position: Int)
    fun notifyPictureItemInserted(pictureItem: PictureItem?)
    fun notifyPictureItemSelected(fromPos:Int, toPos: Int)
}
