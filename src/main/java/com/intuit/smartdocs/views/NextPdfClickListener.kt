/*
 * Forwards every click to PdfRendererViewModel.showNext, ignoring which view was clicked.
 */
package com.intuit.smartdocs.views

import android.view.View
import com.intuit.smartdocs.viewmodel.PdfRendererViewModel

// Next button click listener.
class NextPdfClickListener(private val pdfViewModel: PdfRendererViewModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        pdfViewModel.showNext()
    }
}
