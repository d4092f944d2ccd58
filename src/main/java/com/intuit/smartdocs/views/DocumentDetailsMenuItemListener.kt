/*
 * Handles the document details toolbar menu. Delete first shows a confirmation dialog, and only
 * its positive button calls fragment.dismissDialog(true) and logs analytics. Cancel just closes
 * the dialog and logs a cancellation event. Download asks the fragment to request write-storage
 * permission. Every other item dismisses the fragment.
 */
package com.intuit.smartdocs.views

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.intuit.smartdocs.R
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.widgets.DocumentListWidget

import kotlin.Pair

/**
 * Menu item click listener
 *
 */
class DocumentDetailsMenuItemListener(private val fragment: DocumentDetailsDialogFragment) : Toolbar.OnMenuItemClickListener {
    /**
     * On click of any of Menu items
     *
     * @param item the clicked menu item
     * @return always true
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.smartdocs_details_overflow_menu_delete -> {
            // Nothing happens until the user picks a button, so a dismissed or cancelled dialog
            // leaves the document untouched.
            val builder = AlertDialog.Builder(
                fragment.requireContext()
            )

            builder.setMessage(R.string.delete_confirmation)

            builder.setPositiveButton(
                R.string.delete_confirm_text
            ) { alertDialog: DialogInterface, _: Int ->
                alertDialog.dismiss()
                // Only this path passes true, which sets the confirmed deletion apart from the
                // plain dismissDialog() call for other items.
                fragment.dismissDialog(true)
                AnalyticsHelper.trackListEvent(
                    "KebabMenuPressed", mapOf(
                        Pair("Source", "delete"),
                        Pair("Screen", "doc_details")
                    )
                )
            }

            builder.setNegativeButton(
                R.string.delete_cancel_text
            ) { alertDialog: DialogInterface, _: Int ->
                alertDialog.dismiss()
                AnalyticsHelper.trackListEvent(
                    "DocumentDeletionCancelled", mapOf(
                        Pair("Source", "delete"),
                        Pair("Screen", "doc_details")
                    )
                )
            }

            builder.create()
            builder.show()
        }
            R.id.smartdocs_overflow_menu_download -> {
                // The result comes back to the fragment tagged with DocumentListWidget's request
                // code, so any handler must check that same constant.
                fragment.requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), DocumentListWidget.REQUEST_PERMISSION_WRITE_STORAGE
                )
            }
            else -> {
                fragment.dismissDialog()
            }
        }
        // Every branch, including the unmatched else, returns true, so each click counts as
        // consumed.
        return true
    }
}
