/*
 * Base for preview view classes that listeners of ListenerType can observe and that keep an
 * inflater and UI config wrapper for subclasses.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview

import android.view.LayoutInflater
import android.view.ViewGroup

import com.intuit.mobilelib.imagecapture.common.views.BaseObservableViewMvc
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper

open class BaseImagePreviewMvcImpl<ListenerType> (
       val inflater: LayoutInflater,
       parent: ViewGroup?,
       val uiConfigWrapper: UIConfigWrapper): BaseObservableViewMvc<ListenerType>()
