package com.intuit.smartdocs.helpers

import androidx.fragment.app.Fragment

/**
 * The host of the upload widget shows and removes the capture fragments it hands over.
 */
interface IUploadWidgetListener {
    fun addImageCaptureFragment(fragment: Fragment, tag: String)
    /**
     * The fragment may be null, so the host has to accept that.
     */
    fun clearImageCaptureFragment(fragment: Fragment?)
}
