/*
 * Presets an image capture configuration for document uploads by setting fields inherited from
 * ImageCaptureConfig. It also offers one shared instance that is created on first use. Every new
 * instance starts from the values set in the init block.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcelable
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import kotlinx.android.parcel.Parcelize

@Parcelize
class UploadImageCaptureConfig : ImageCaptureConfig(), Parcelable {

    /**
     * Runs after the ImageCaptureConfig constructor, so these values replace any defaults set
     * there.
     */
    init {
        this.batchCaptureEnabled = false
        this.scanbotAutoCaptureDelay = 1.0f
        this.msgBubblesEnabled = true
        this.msgOKEnabled = true
        this.msgSlimDocEnabled = false
        this.receiptOCREnabled = true
        this.isIQMUIEnabled  = true
        this.iqmuiColor = "#00FF00"
        isCameraViewChromeEnabled = false
        photoAlbumButtonEnabled = true
        edgeDetectionEnabled = true
        this.autoCropEnabled = false
        autoCaptureEnabled = true
        isIQMEnabled = false
        msgFontTooSmallEnabled = false
        msgTooNoisyEnabled = true
        msgTooDarkEnabled = true
        msgNothingDetectedEnabled = true
        msgBadAspectRatioEnabled = true
        msgBadAnglesEnabled = true
        goodDocPolygonOverlayColor = "#00FF0000"
        badDocPolygonOverlayColor = "#00FF0000"
        imagePreviewBackgroundColor = "#333333"
        previewDoneButtonColor = "#3375bf"
        cancelButtonImage = "@drawable/ic_close_white"
        imagePreviewTopBarColor = "#00FF0000"
        imagePreviewBottomBarColor = "#00FF0000"

    }

    /**
     * Every reader of imageCaptureConfig gets the same mutable object, so a field changed by one
     * caller is seen by all later callers.
     */
    companion object {

        // Shared default configuration, created on first use
        val imageCaptureConfig: UploadImageCaptureConfig by lazy { UploadImageCaptureConfig() }
    }
}
