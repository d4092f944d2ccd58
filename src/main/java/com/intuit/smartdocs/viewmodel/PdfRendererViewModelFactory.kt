/*
 * Builds a PdfRendererViewModel for the stored widget id and document source, returning it as
 * whatever ViewModel type is requested.
 */
package com.intuit.smartdocs.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.intuit.fdp.android.documentservice.model.essearchresponse.Source

open class PdfRendererViewModelFactory(val widgetId: String, val source: Source) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PdfRendererViewModel(widgetId, source) as T
    }
}
