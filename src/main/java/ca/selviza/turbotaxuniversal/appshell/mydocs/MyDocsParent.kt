/*
 * Contract for a host screen that shows and refreshes the document upload and list widgets and the
 * feedback dialog. It also handles upload-widget callbacks and acts as parent for bottom-slide
 * dialogs.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import androidx.fragment.app.FragmentManager

import ca.selviza.turbotaxuniversal.ui.BottomSlideDialogParent

import com.intuit.smartdocs.helpers.IUploadWidgetListener

interface MyDocsParent : IUploadWidgetListener, BottomSlideDialogParent {
    val parentFragmentManager: FragmentManager
    fun showUploadWidget()
    fun showListWidget()
    fun hideListWidget()
    fun refreshListWidget()
    fun showFeedback()
}
