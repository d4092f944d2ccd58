/*
 * Builds and drives the batch image preview screen: a large preview image with crop handles, a
 * horizontal strip of thumbnails, and a bottom send bar that shows the image count. The
 * constructor inflates the layout, sets which bars start visible, applies UI config colors and
 * images, and wires each button to a notify method that forwards the click to every registered
 * listener. The thumbnail strip is backed by a BatchRecyclerViewAdapter, which calls back into
 * this class through onThumbnailClicked. The controller then pushes state back in through the
 * bind, show, hide and notifyPictureItem methods, and each of those looks up its view in rootView
 * on every call.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.common.clickWithDebounce
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.crop.HighlightView
import com.intuit.mobilelib.imagecapture.crop.ICImageView
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.BaseImagePreviewMvcImpl
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.BatchRecyclerViewAdapter
import com.intuit.mobilelib.imagecapture.widget.TypeFacedButton
import com.intuit.mobilelib.imagecapture.widget.TypeFacedTextView
import java.io.File

class BatchImagePreviewMvcImpl(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    uiConfigWrapper: UIConfigWrapper,
    mvcFactory: ViewMvcFactory,
    val utils: Utils
) : BaseImagePreviewMvcImpl<BatchImagePreviewMvc.Listener>(inflater, parent, uiConfigWrapper),
    BatchRecyclerViewAdapter.Listener, BatchImagePreviewMvc {

    /**
     * Assigned only after the init block's rootView setup, from the same batchRecyclerView, which
     * starts out GONE until bindPictureItems shows it.
     */
    private val thumbnailsRecyclerView: RecyclerView
    /**
     * Holds the thumbnail list, and receives every insert, remove and select that the controller
     * sends through the notifyPictureItem methods.
     */
    private val thumbnailListAdapter: BatchRecyclerViewAdapter

    init{

        // Inflated without attaching to parent, so adding rootView to the hierarchy is left to the
        // caller. Every later lookup in this class goes through this view.
        rootView = inflater.inflate(
            R.layout.batch_sc_imagecapture_default_image_preview_overlay,
            parent,
            false
        )
        rootView?.let{
            // Starts in the empty state: the thumbnail strip is hidden and the no-images text is
            // shown until bindPictureItems receives a non-null list.
            val recyclerView = it.findViewById<RecyclerView>(R.id.batchRecyclerView)
            recyclerView?.visibility = View.GONE

            val noImagesAvailableTextView = it.findViewById<TypeFacedTextView>(R.id.noImagesAvailableTextView)
            noImagesAvailableTextView?.visibility = View.VISIBLE

            val bottomBatchLayout = it.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom)
            bottomBatchLayout?.visibility = View.VISIBLE

            val topBtnListLayout = it.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList)
            topBtnListLayout?.visibility = View.VISIBLE

            val deleteButton = it.findViewById<ImageButton>(R.id.imagePreviewDelete_Button)
            deleteButton?.visibility = View.VISIBLE

            val previewIV = it.findViewById<ICImageView>(R.id.imagePreview_IV)
            // The preview image view is given the context here and again on each bindStageImage
            // call.
            previewIV.setContext(getContext())

            // Runs before the click listeners are attached, and only sets colors and images for
            // the bars and buttons.
            configViews(it, uiConfigWrapper)

            val previewBackBtn = it.findViewById<ImageButton>(R.id.imagePreviewBack_Button)
            previewBackBtn.clickWithDebounce {
                notifyCancelBtnClicked()
            }

            val previewCropModeBackButton = it.findViewById<TypeFacedButton>(R.id.imagePreviewCropModeBackButton)
            previewCropModeBackButton.clickWithDebounce {
                notifyCancelBtnClicked()

            }

            val previewRotateBtn = it.findViewById<ImageButton>(R.id.imagePreviewRotate_Button)
            // Passes a debounce time of 350 to clickWithDebounce instead of its default, so the
            // rotate button has its own spacing between accepted clicks.
            previewRotateBtn.clickWithDebounce (debounceTime = 350) {
                notifyRotateBtnClicked()
            }

            val previewCropBtn = it.findViewById<ImageButton>(R.id.imagePreviewCrop_Button)
            previewCropBtn.clickWithDebounce {
                notifyCropBtnClicked()

            }

            deleteButton.clickWithDebounce {
                notifyDeleteBtnClicked()

            }

            val bottomSendBtn = it.findViewById<RelativeLayout>(R.id.batchSendLayout)

            bottomSendBtn.clickWithDebounce {
                notifySendBtnClicked()
            }

            val previewGalleryBtn = it.findViewById<ImageButton>(R.id.imagePreviewGallery_Button)

            previewGalleryBtn.clickWithDebounce {
                notifyGalleryBtnClicked()

            }

            val previewCropModeCropButton = it.findViewById<TypeFacedButton>(R.id.imagePreviewCropModeCropButton)

            previewCropModeCropButton.clickWithDebounce {
                // Reads the quad from the first highlight view. showCropPoints clears the image
                // view before adding one, so this is the view that call installed.
                val cropQuad = previewIV.highlightViews[0].cropQuad
                notifyCropConfirmButtonClicked(
                    cropQuad
                )
            }
        }

        // Looked up again outside the let block so the non-null field can be assigned. The
        // horizontal LinearLayoutManager is what smoothScrollToPosition later relies on.
        thumbnailsRecyclerView = rootView?.findViewById(R.id.batchRecyclerView)!!
        thumbnailsRecyclerView.setHasFixedSize(true)
        thumbnailsRecyclerView.layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)

        thumbnailListAdapter = BatchRecyclerViewAdapter(this, mvcFactory)
        thumbnailsRecyclerView.adapter = thumbnailListAdapter

    }

    /**
     * A null list is ignored and leaves the empty state as it is. Any non-null list, even an empty
     * one, swaps the no-images text for the thumbnail strip.
     */
    override fun bindPictureItems(pictureItemList: List<PictureItem>?) {
        if (pictureItemList == null) return
        thumbnailListAdapter.bindPictureItemList(pictureItemList)
        rootView?.let {

            it.findViewById<TypeFacedTextView>(R.id.noImagesAvailableTextView)?.visibility = View.GONE
            it.findViewById<RecyclerView>(R.id.batchRecyclerView)?.visibility = View.VISIBLE

        }
    }

    /**
     * Decodes the file through utils.fileToBitmap and shows the result. A null file returns early,
     * so the image already on screen stays.
     */
    override fun bindStageImage(stageFile: File?) {
        if (stageFile == null) return
        val previewIV = rootView?.findViewById<ICImageView>(R.id.imagePreview_IV)
        previewIV?.let {
            it.setContext(getContext())
            it.setImageBitmap(utils.fileToBitmap(stageFile))
        }
    }

    /**
     * Same as the File overload but takes a bitmap that is already decoded; null keeps the current
     * image.
     */
    override fun bindStageImage(stageBitmap: Bitmap?) {
        if (stageBitmap == null) return
        val previewIV = rootView?.findViewById<ICImageView>(R.id.imagePreview_IV)
        previewIV?.let {
            it.setContext(getContext())
            it.setImageBitmap(stageBitmap)
        }
    }

    /**
     * Applies each ConfigurableType to its group of views through uiConfigWrapper. For example,
     * the PreviewBackgroundColor type covers both the root layout and the preview image, so the
     * two share one color.
     */
    fun configViews(rootView: View, uiConfigWrapper: UIConfigWrapper){
        var configType: UIConfigWrapper.ConfigurableType = UIConfigWrapper.ConfigurableType.PreviewTopBarColor
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<View>(R.id.imagePreviewCropButtonList),
                rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.PreviewBottomBarColor
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<View>(R.id.imagePreviewBottomLayout)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.PreviewBackgroundColor
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<RelativeLayout>(R.id.imagePreviewRootRL),
                rootView.findViewById<ICImageView>(R.id.imagePreview_IV)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.CancelButtonImage
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<ImageButton>(R.id.imagePreviewBack_Button)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.RotateButtonImage
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_Button)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.CropButtonImage
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<ImageButton>(R.id.imagePreviewCrop_Button)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.IQMRetakeButtonColor
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<TypeFacedButton>(R.id.imagePreviewRetake_Button)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.PreviewDoneButtonColor
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<TypeFacedButton>(R.id.imagePreviewDone_Button)),
            configType)

        configType = UIConfigWrapper.ConfigurableType.deleteButtonImage
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById<ImageButton>(R.id.imagePreviewDelete_Button)),
            configType)

    }

    /**
     * Dims the send bar to 0.7 alpha and clears isClickable; enableSendButton sets both back to 1
     * and clickable.
     */
    override fun disableSendButton() {
        val bottomSendBtn = rootView?.findViewById<RelativeLayout>(R.id.batchSendLayout)
        bottomSendBtn?.let {
            it.alpha = 0.7f
            it.isClickable = false
        }
    }

    override fun enableSendButton() {
        val bottomSendBtn = rootView?.findViewById<RelativeLayout>(R.id.batchSendLayout)
        bottomSendBtn?.let {
            it.alpha = 1f
            it.isClickable = true
        }
    }

    /**
     * Hides the overlay that showBlockingView displays at 0.4 alpha.
     */
    override fun hideBlockingView() {
        rootView?.findViewById<View>(R.id.blockingView)?.visibility = View.GONE
    }

    /**
     * Turns off the crop handles without removing them, so the highlight view added by
     * showCropPoints stays in place.
     */
    override fun hideCropPoints() {
        rootView?.findViewById<ICImageView>(R.id.imagePreview_IV)?.toggleHighlightViews(false)
    }

    override fun hideProgressBar() {
        rootView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    /**
     * Reads crop mode from the crop button bar's visibility rather than from a stored flag. It
     * returns false if rootView or the view is missing.
     */
    override fun isCropTopButtonListVisible(): Boolean =
        rootView?.findViewById<View>(R.id.imagePreviewCropButtonList)?.visibility == View.VISIBLE

    /**
     * Each notify method calls every entry in the base class's listeners collection, in iteration
     * order.
     */
    fun notifyCancelBtnClicked() {
        for (listener in listeners)
            listener.onCancelButtonClicked()
    }

    fun notifyCropBtnClicked() {
        for (listener in listeners)
            listener.onCropButtonClicked()
    }

    /**
     * Forwards the quad read from the highlight view when the crop-mode crop button is pressed.
     */
    fun notifyCropConfirmButtonClicked(cropQuad: QuadrilateralF) {
        for (listener in listeners)
            listener.onCropConfirmButtonClicked(cropQuad)
    }

    fun notifyDeleteBtnClicked() {
        for (listener in listeners)
            listener.onDeleteButtonClicked()
    }

    fun notifyGalleryBtnClicked() {
        for (listener in listeners)
            listener.onGalleryButtonClicked()
    }

    /**
     * A null item is dropped and nothing is inserted.
     */
    override fun notifyPictureItemInserted(pictureItem: PictureItem?) {
        pictureItem?.let {
            thumbnailListAdapter.insertItem(it)
        }
    }

    override fun notifyPictureItemRemoved(position: Int) {
        thumbnailListAdapter.removeItem(position)
    }

    /**
     * Hands both positions to the adapter so it can update the previously selected thumbnail and
     * the newly selected one.
     */
    override fun notifyPictureItemSelected(fromPos: Int, toPos: Int) {
        thumbnailListAdapter.selectItem(fromPos, toPos)
    }

    fun notifyRotateBtnClicked() {
        for (listener in listeners)
            listener.onRotateButtonClicked()
    }

    fun notifySendBtnClicked() {
        for (listener in listeners)
            listener.onSendButtonClicked()
    }

    /**
     * Called by the thumbnail adapter through its Listener interface, and relayed to the screen
     * listeners as onThumbnailItemClicked.
     */
    override fun onThumbnailClicked(pictureItem: PictureItem) {
        for (listener in listeners)
            listener.onThumbnailItemClicked(pictureItem)
    }

    /**
     * Passes rotation and shouldAnimate straight to the image view.
     */
    override fun rotateStageImage(rotation: Int, shouldAnimate: Boolean) {
        rootView?.findViewById<ICImageView>(R.id.imagePreview_IV)?.rotateImage(rotation, shouldAnimate)
    }

    /**
     * Builds the label as send text, count, then noun. For example, a count of 3 uses
     * batch_images, a count of 1 uses batch_image, and 0 or any negative count falls to no_images.
     * The same string is also set as the content description for accessibility.
     */
    override fun setSendButtonNumber(count: Int) {
        val batch_send = getContext().resources?.getString(R.string.batch_send)
        val images = when {
            count > 1 -> {
                getContext().resources?.getString(R.string.batch_images)
            }
            count == 1 -> {
                getContext().resources?.getString(R.string.batch_image)
            }
            else -> {
                getContext().resources?.getString(R.string.no_images)
            }
        }

        val sendString = "$batch_send $count $images"
        rootView?.findViewById<TypeFacedTextView>(R.id.batchSendTextView)?.let {
            it.text = sendString
            it.contentDescription = sendString
        }
    }

    /**
     * Shows the blocking overlay at 0.4 alpha, so the screen behind stays partly visible.
     */
    override fun showBlockingView() {
        rootView?.findViewById<View>(R.id.blockingView)?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0.4f
        }
    }

    /**
     * Sets up a single highlight view from the image's current scale matrix, the Rect (first) and
     * the quad (second). It clears earlier highlights first, so the crop confirm button always
     * reads this new view.
     */
    override fun showCropPoints(cropPoints: Pair<Rect, QuadrilateralF>) {
        rootView?.findViewById<ICImageView>(R.id.imagePreview_IV)?.let {
            val highlightView = HighlightView(it)
            highlightView.setup(it.getScaleMatrix(), cropPoints.first, cropPoints.second, false)
            highlightView.setFocus(true)
            it.clear()
            it.add(highlightView)
            it.toggleHighlightViews(true)
        }
    }

    /**
     * The crop bar and the normal top bar are shown one at a time; showPreviewTopButtonList swaps
     * them back.
     */
    override fun showCropTopButtonList() {
        rootView?.findViewById<View>(R.id.imagePreviewCropButtonList)?.visibility = View.VISIBLE
        rootView?.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList)?.visibility = View.GONE
    }

    override fun showPreviewTopButtonList() {
        rootView?.findViewById<View>(R.id.imagePreviewCropButtonList)?.visibility = View.GONE
        rootView?.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList)?.visibility = View.VISIBLE
    }

    override fun showProgressBar() {
        rootView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    /**
     * Hides the standard bottom bar and shows the batch send bar.
     */
    override fun showSendButtonBottom() {
        rootView?.findViewById<RelativeLayout>(R.id.imagePreviewBottom)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom)?.visibility = View.VISIBLE
    }

    /**
     * Delegates to the layout manager with a new RecyclerView.State built for this call, so the
     * strip scrolls to the given index.
     */
    override fun smoothScrollToPosition(index: Int) {
        thumbnailsRecyclerView.layoutManager?.smoothScrollToPosition(
            thumbnailsRecyclerView,
            RecyclerView.State(),
            index
        )
    }

}
