/*
 * Runs a batch image preview screen. It loads saved batch pictures through the read/write use case
 * and shows them as a thumbnail strip plus one large stage image, and the user can select, rotate,
 * crop, delete, add from the gallery and submit them. Selection is kept on the PictureItem objects
 * through isSelected, so every lookup scans the list returned by the use case. Crop mode has no
 * flag of its own: it is read from whether the crop button bar is visible. Loading, saving,
 * submitting and gallery import finish through listener callbacks that rebind the view, and
 * imagePreviewMvc must be set in onCreateView before any of them run.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager
import com.intuit.mobilelib.imagecapture.batch.BatchSelectedFromGalleryUseCase
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchImagesUseCase
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchPictureItemInfoUseCase
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.CropPointHelper
import com.intuit.mobilelib.imagecapture.common.DialogHelper
import com.intuit.mobilelib.imagecapture.common.SelectedFromGalleryHandler
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewController

/**
 * The controller listens to the view and to three use cases. It registers itself with the images
 * use case before each async request, so the callbacks for that request are delivered here.
 */
class ImagePreviewBatchImageController(
    context: Context,
    fragment: Fragment,
    mvcFactory: ViewMvcFactory,
    val readWriteBatchImagesUseCase: ReadWriteBatchImagesUseCase,
    val cropPointHelper: CropPointHelper,
    val selectedFromGalleryUseCase: BatchSelectedFromGalleryUseCase,
    val readWriteBatchPictureItemInfoUseCase: ReadWriteBatchPictureItemInfoUseCase,
    val imageCaptureConfig: ImageCaptureConfig,
    val utils: Utils,
    val contextUtils: ContextUtils,
    val analyticsLogger: ImageCaptureAnalyticsLogger,
    val imageCaptureAnalyticsLogger: ImageCaptureAnalyticsLogger,
    val constants: Constants,
    val dialogHelper: DialogHelper,
) : ImagePreviewController(context, fragment, mvcFactory),
    ReadWriteBatchImagesUseCase.Listener,
    BatchImagePreviewMvc.Listener,
    SelectedFromGalleryHandler.Listener,
    BatchSelectedFromGalleryUseCase.Listener {


    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var imagePreviewMvc: BatchImagePreviewMvc

    /**
     * Fetched from the use case on every call rather than cached, so callers re-query after a
     * delete to see the new size.
     */
    fun getCurrentThumbnailList(): List<PictureItem> {
        return readWriteBatchImagesUseCase.getImageList()
    }

    /**
     * Returns the index of the first selected item, or -1 when none is selected or the list is
     * empty; for [A, B(selected), C] it returns 1.
     */
    fun getCurrentSelectedItemIndex(): Int {
        getCurrentThumbnailList().forEachIndexed { index, pictureItem ->
            if (pictureItem.isSelected) {
                return index
            }
        }
        return -1
    }

    fun getCurrentSelectedThumbnailItem(): PictureItem? {
        return getCurrentThumbnailList().find { it.isSelected }
    }

    /**
     * Does nothing unless an item is selected and has a raw file. Crop points are resolved once
     * per item: first the points saved under its key, otherwise corner points computed from the
     * raw file. They are then cached on the item, so re-entering crop mode reuses them. The stage
     * shows the uncropped raw file, and send stays disabled while cropping.
     */
    fun showCropMode() {
        getCurrentSelectedThumbnailItem()?.let { item ->
            item.rawFile?.let {
                if (item.cropPoints == null) {
                    val cropPoints =
                        cropPointHelper.getSavedCropPoints(item.key)
                            ?: cropPointHelper.getCornerPoints(it)
                    item.cropPoints = cropPoints
                }
                imagePreviewMvc.showCropTopButtonList()
                imagePreviewMvc.showCropPoints(item.cropPoints!!)
                imagePreviewMvc.bindStageImage(it)
                imagePreviewMvc.disableSendButton()
            }
        }
    }

    /**
     * Returns to preview with the selected item's cropped file; with no selection the stage is
     * bound to null.
     */
    fun hideCropMode() {
        imagePreviewMvc.showPreviewTopButtonList()
        imagePreviewMvc.hideCropPoints()
        imagePreviewMvc.bindStageImage(getCurrentSelectedThumbnailItem()?.croppedFile)
        imagePreviewMvc.showSendButtonBottom()
        imagePreviewMvc.enableSendButton()
    }

    fun isInCroppingMode(): Boolean {
        return imagePreviewMvc.isCropTopButtonListVisible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        imagePreviewMvc = viewMvcFactory.getBatchImagePreviewMvc(container)
        imagePreviewMvc.registerListener(this)
        return imagePreviewMvc.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registering before the load request is what routes onSavedImagesLoaded back to this
        // controller.
        readWriteBatchImagesUseCase.registerListener(this)
        readWriteBatchImagesUseCase.loadSavedImagesAsync()
    }

    /**
     * Returns true (event consumed) only when it leaves crop mode; otherwise the caller handles
     * back.
     */
    override fun onBackPressed(): Boolean {
        if (isInCroppingMode()) {
            hideCropMode()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        releaseOrientationLock()
    }

    /**
     * Outside crop mode this asks the listener to retake; with no listener set nothing happens.
     */
    override fun onCancelButtonClicked() {
        if (isInCroppingMode()) hideCropMode()
        else imagePreviewListener?.onImagePicRetake()
    }

    override fun onSendButtonClicked() {
        // The blocking view and progress bar stay up until onFileSubmitted decides whether to hide
        // them.
        imagePreviewMvc.showBlockingView()
        imagePreviewMvc.showProgressBar()
        readWriteBatchImagesUseCase.registerListener(this)
        readWriteBatchImagesUseCase.submitAndDeleteFilesAsync()
    }

    /**
     * With a listener, the submitted ids are counted for analytics and handed on, and the progress
     * UI is left for the listener to replace. Without one, the progress and blocking views are
     * hidden so the screen does not stay blocked.
     */
    override fun onFileSubmitted() {
        imagePreviewListener?.let {
            val submittedFilesIds = readWriteBatchImagesUseCase.getSubmittedFilesIds()
            analyticsLogger.logBatchSubmitButtonClick(submittedFilesIds.size)
            it.onBatchImageSend(submittedFilesIds)
        } ?: run {
            imagePreviewMvc.hideProgressBar()
            imagePreviewMvc.hideBlockingView()
        }
    }

    /**
     * Crop mode is closed first. The cap check blocks the picker at the limit: with a maximum of
     * 10 and 10 items, only the cache-full dialog appears. The picked image comes back through
     * onActivityResult under PHOTO_GALLERY.
     */
    override fun onGalleryButtonClicked() {
        if (isInCroppingMode()) hideCropMode()
        if (getCurrentThumbnailList().size >= imageCaptureConfig.getBatchCaptureMaximumCacheImages()) {
            dialogHelper.showBatchCaptureCacheFull()
            return
        }
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        fragment.startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            constants.PHOTO_GALLERY
        )
    }

    /**
     * Toggles crop mode, then scrolls the strip to the selected item; indexOf(null) yields -1 when
     * nothing is selected.
     */
    override fun onCropButtonClicked() {
        if (isInCroppingMode()) {
            hideCropMode()
        } else {
            showCropMode()
        }
        val currentSelectedIndex = getCurrentThumbnailList().indexOf(getCurrentSelectedThumbnailItem())
        imagePreviewMvc.smoothScrollToPosition(currentSelectedIndex)
    }

    override fun onRotateButtonClicked() {
        getCurrentSelectedThumbnailItem()?.let { currentSelectedItem ->
            currentSelectedItem.rotation = (currentSelectedItem.rotation - 90) % 360
            imagePreviewMvc.rotateStageImage(currentSelectedItem.rotation, true)
            imagePreviewMvc.bindPictureItems(getCurrentThumbnailList())
            // Saved under the item key so the rotation is kept apart from the in-memory item.
            readWriteBatchPictureItemInfoUseCase.saveRotation(currentSelectedItem.key, currentSelectedItem.rotation)
            val index = getCurrentThumbnailList().indexOf(currentSelectedItem)
            // The scroll is posted on the utils handler 500 ms later instead of running right
            // after the rebind.
            utils.getHandler().postDelayed({
                imagePreviewMvc.smoothScrollToPosition(index)
            }, 500)
        }
    }

    /**
     * Clears the old selection before setting the new one so at most one item is selected; passing
     * the already selected item leaves it selected.
     */
    fun setThumbnailItemSelected(pictureItem: PictureItem) {
        getCurrentSelectedThumbnailItem()?.let {
            it.isSelected = false
        }
        pictureItem.isSelected = true
    }

    override fun onThumbnailItemClicked(pictureItem: PictureItem) {
        // A click on the current selection is ignored, so the view is not refreshed needlessly.
        if (pictureItem == getCurrentSelectedThumbnailItem()) return
        if (isInCroppingMode()) hideCropMode()
        // The old index is read before the selection changes so the view can refresh both the old
        // and the new row.
        val oldIndex = getCurrentSelectedItemIndex()
        setThumbnailItemSelected(pictureItem)
        imagePreviewMvc.notifyPictureItemSelected(oldIndex, getCurrentSelectedItemIndex())
        imagePreviewMvc.bindStageImage(pictureItem.croppedFile)
        imagePreviewMvc.rotateStageImage(pictureItem.rotation, false)
    }

    /**
     * The position is taken before deleting and clamped afterwards. Deleting index 2 of 3 leaves
     * size 2, so position 1 is selected; deleting index 0 of 3 selects the new index 0. If the
     * list ends up empty, the listener is asked to retake.
     */
    override fun onDeleteButtonClicked() {
        getCurrentSelectedThumbnailItem()?.also { item ->
            var position = getCurrentThumbnailList().indexOf(item)
            imagePreviewMvc.notifyPictureItemRemoved(position)
            readWriteBatchImagesUseCase.deleteSavedImage(item)
            if (getCurrentThumbnailList().isEmpty()) imagePreviewListener?.onImagePicRetake()
            else {
                if (position >= getCurrentThumbnailList().size) {
                    position = getCurrentThumbnailList().size - 1
                }
                setThumbnailItemSelected(getCurrentThumbnailList()[position])
                // The old index is passed as -1 because the previously selected row was already
                // removed.
                imagePreviewMvc.notifyPictureItemSelected(-1, getCurrentSelectedItemIndex())
                imagePreviewMvc.smoothScrollToPosition(position)
                imagePreviewMvc.setSendButtonNumber(getCurrentThumbnailList().size)
                imagePreviewMvc.bindStageImage(getCurrentSelectedThumbnailItem()?.croppedFile)
            }
        }
    }

    /**
     * Only the second part of the stored crop points is replaced by the confirmed quad, and the
     * first is kept; null crop points stay null. If cropping yields a bitmap, the points are saved
     * and the cropped and thumbnail bitmaps are written async, and their completions are handled
     * by image type in onSaveBitmapDone.
     */
    override fun onCropConfirmButtonClicked(cropQuad: QuadrilateralF) {
        getCurrentSelectedThumbnailItem()?.let { item ->
            item.cropPoints = 
                item.cropPoints?.copy(
                    second = cropQuad
                )
            
            item.rawFile?.let { rawFile ->
                cropPointHelper.applyCropPoints(rawFile, cropQuad)?.let { croppedBitmap ->
                    readWriteBatchPictureItemInfoUseCase.saveCropPoints(item.key, item.cropPoints)
                    readWriteBatchImagesUseCase.registerListener(this)
                    readWriteBatchImagesUseCase.savedCroppedBitmapAsync(
                        item.key,
                        croppedBitmap
                    )
                    val thumbnailBitmap = contextUtils.createThumbnail(croppedBitmap)
                    readWriteBatchImagesUseCase.savedThumbnailBitmapAsync(
                        item.key,
                        thumbnailBitmap
                    )
                }
            }
        }
        // Crop mode is left whether or not a crop was applied.
        hideCropMode()
    }

    /**
     * Only OK results for PHOTO_GALLERY are handled; the !! calls assume the returned intent
     * carries a Uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                constants.PHOTO_GALLERY -> {
                    imagePreviewMvc.showProgressBar()
                    selectedFromGalleryUseCase.registerListener(this)
                    selectedFromGalleryUseCase.handleSelectedImage(data!!.data!!)
                }
            }
        }
    }

    /**
     * The imported image is taken to be at index 0, so that item is selected, shown, inserted and
     * scrolled to. The progress bar is hidden even when the list is empty.
     */
    override fun onGalleryImageFileReady() {
        if (getCurrentThumbnailList().isNotEmpty()) {
            val selectedItem = getCurrentThumbnailList()[0]
            setThumbnailItemSelected(selectedItem)
            imagePreviewMvc.bindStageImage(getCurrentSelectedThumbnailItem()?.croppedFile)
            imagePreviewMvc.rotateStageImage(getCurrentThumbnailList()[0].rotation, false)
            imagePreviewMvc.notifyPictureItemInserted(getCurrentSelectedThumbnailItem())
            imagePreviewMvc.smoothScrollToPosition(0)
            imagePreviewMvc.setSendButtonNumber(getCurrentThumbnailList().size)
        }
        imagePreviewMvc.hideProgressBar()
    }

    /**
     * Delegates to the SelectedFromGalleryHandler.Listener default implementation.
     */
    override fun onImageDataReady(imageData: ImageData) {
        super<SelectedFromGalleryHandler.Listener>.onImageDataReady(imageData)
    }

    /**
     * On an unsupported format, the error dialog replaces the progress bar started in
     * onActivityResult.
     */
    override fun onFormatNotSupported() {
        dialogHelper.showGalleryImageFormatError()
        imagePreviewMvc.hideProgressBar()
    }

    /**
     * An empty list binds an empty strip and leaves the stage and send count untouched; otherwise
     * the first item becomes selected and shown.
     */
    override fun onSavedImagesLoaded(thumbnailList: List<PictureItem>) {
        imagePreviewMvc.bindPictureItems(thumbnailList)
        if (thumbnailList.isNotEmpty()) {
            setThumbnailItemSelected(thumbnailList.first())
            imagePreviewMvc.bindStageImage(thumbnailList[0].croppedFile)
            imagePreviewMvc.rotateStageImage(thumbnailList[0].rotation, false)
            imagePreviewMvc.setSendButtonNumber(thumbnailList.size)
        }
    }

    /**
     * A thumbnail save rebinds the whole strip. A cropped save rebinds the stage with the
     * currently selected item's file, not with the file for key. Other image types are ignored.
     */
    override fun onSaveBitmapDone(
        key: String,
        imageType: BatchImagesContentManager.ImageType
    ) {
        when (imageType) {
            BatchImagesContentManager.ImageType.THUMBNAIL -> {
                imagePreviewMvc.bindPictureItems(getCurrentThumbnailList())
            }
            BatchImagesContentManager.ImageType.CROPPED -> {
                imagePreviewMvc.bindStageImage(getCurrentSelectedThumbnailItem()?.croppedFile)
            }
            else -> {
            }
        }
    }

    /**
     * Delegates to the ReadWriteBatchImagesUseCase.Listener default implementation.
     */
    override fun onSaveBitmapFail(key: String, imageType: BatchImagesContentManager.ImageType) {
        super<ReadWriteBatchImagesUseCase.Listener>.onSaveBitmapFail(key, imageType)
    }

}
