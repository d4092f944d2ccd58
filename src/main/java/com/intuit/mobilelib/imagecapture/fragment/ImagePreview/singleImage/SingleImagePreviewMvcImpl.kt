/*
 * Builds the single-image preview overlay and applies the UI configuration to it. The init block
 * picks the root view, either the one passed in or a newly inflated overlay layout, and hands it
 * to configViews. configViews looks up views by id and groups them so that each ConfigurableType
 * is applied to every view sharing a role. The groups cover the crop and no-crop variants of the
 * top bar, back button and rotate button.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.crop.ICImageView
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.BaseImagePreviewMvcImpl
import com.intuit.mobilelib.imagecapture.widget.TypeFacedButton

class SingleImagePreviewMvcImpl(
    val view: View?,
    inflater: LayoutInflater, parent: ViewGroup?,
    uiConfigWrapper: UIConfigWrapper
) :
    BaseImagePreviewMvcImpl<SingleImagePreviewMvc.Listener>(inflater, parent, uiConfigWrapper), SingleImagePreviewMvc {

    init {
        // A supplied view is reused as is. Only when it is null is the overlay inflated, without
        // attaching it to parent.
        rootView = view ?: inflater.inflate(R.layout.batch_sc_imagecapture_default_image_preview_overlay, parent, false)
        configViews(rootView, uiConfigWrapper)
    }

    /**
     * Each configViews call pairs a list of views with one ConfigurableType; all ids are looked up
     * only under rootView.
     */
    fun configViews(rootView: View, uiConfigWrapper: UIConfigWrapper) {
        // The three top-bar containers, crop and no-crop alike, share one top-bar colour setting.
        uiConfigWrapper.configViews(
            listOf(
                rootView.findViewById(R.id.imagePreviewCropButtonList),
                rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList),
                rootView.findViewById(R.id.imagePreviewTopButtonListNoCrop)
            ), UIConfigWrapper.ConfigurableType.PreviewTopBarColor
        )
        uiConfigWrapper.configViews(
            listOf(rootView.findViewById(R.id.imagePreviewBottomLayout)),
            UIConfigWrapper.ConfigurableType.PreviewBottomBarColor
        )

        // The root layout and the image view both receive the background colour setting.
        uiConfigWrapper.configViews(listOf(
            rootView.findViewById<RelativeLayout>(R.id.imagePreviewRootRL),
            rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
        ), UIConfigWrapper.ConfigurableType.PreviewBackgroundColor)

        // All three back buttons, including the one in the crop bar, get the cancel image.
        uiConfigWrapper.configViews(listOf(
            rootView.findViewById<ImageButton>(R.id.imagePreviewBack_Button),
            rootView.findViewById<ImageButton>(R.id.imagePreviewBack_ButtonNoCrop),
            rootView.findViewById<ImageButton>(R.id.imagePreviewCropBack_Button)
        ), UIConfigWrapper.ConfigurableType.CancelButtonImage)


        uiConfigWrapper.configViews(listOf(
            rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_Button),
            rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_ButtonNoCrop)
        ), UIConfigWrapper.ConfigurableType.RotateButtonImage)

        uiConfigWrapper.configViews(listOf(
            rootView.findViewById<ImageButton>(R.id.imagePreviewCrop_Button)
        ), UIConfigWrapper.ConfigurableType.CropButtonImage)


        // Retake and Done are configured separately, each with its own colour type.
        uiConfigWrapper.configViews(listOf(
            rootView.findViewById<TypeFacedButton>(R.id.imagePreviewRetake_Button)
        ), UIConfigWrapper.ConfigurableType.IQMRetakeButtonColor)

        uiConfigWrapper.configViews(listOf(
            rootView.findViewById<TypeFacedButton>(R.id.imagePreviewDone_Button)
        ), UIConfigWrapper.ConfigurableType.PreviewDoneButtonColor)

    }

}
