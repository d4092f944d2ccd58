/*
 * Turns gestures on the PDF preview into view-model navigation and opens fullscreen on a single
 * tap. Swipes look up the fragment's previous/next buttons on each call, so they follow the same
 * limits as those buttons.
 */
package com.intuit.smartdocs.views

import android.content.Context
import android.view.View
import android.widget.ImageButton

import com.intuit.smartdocs.R
import com.intuit.smartdocs.viewmodel.PdfRendererViewModel

import unnamed.OnSwipeTouchListener

class PdfPreviewSwipeListener(private val fragment : DocumentDetailsDialogFragment, private val pdfViewModel: PdfRendererViewModel, context : Context): OnSwipeTouchListener (context) {
    override fun onSwipeRight() {
        val view: View = fragment.requireView()
        val prev: ImageButton = view.findViewById(R.id.sd_details_pdf_previous)
        // A disabled button blocks the swipe, so swiping never moves past where tapping could.
        if (prev.isEnabled) {
            pdfViewModel.showPrevious()
        }
    }

    override fun onSwipeLeft() {
        val view: View = fragment.requireView()
        val next: ImageButton = view.findViewById(R.id.sd_details_pdf_next)
        if (next.isEnabled) {
            pdfViewModel.showNext()
        }
    }

    override fun onSingleTap() : Boolean {
        fragment.openFullscreenDialog()
        // Returning false reports the tap as unconsumed.
        return false
    }
}
