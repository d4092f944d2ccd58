package com.intuit.smartdocs.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the document list view model of one widget.
 */
class DocumentViewModelFactory(private val widgetId: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and a DocumentListViewModel is always built, so the unchecked cast
        // holds only for that class.
        return DocumentListViewModel(widgetId) as T
    }
}
