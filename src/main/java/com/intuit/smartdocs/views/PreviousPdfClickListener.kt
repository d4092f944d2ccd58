/*
 * Forwards every click to PdfRendererViewModel.showPrevious without reading the clicked view,
 * which may be null.
 */
package com.intuit.smartdocs.views

import android.view.View
import com.intuit.smartdocs.viewmodel.PdfRendererViewModel

// Previous button click listener.
class PreviousPdfClickListener(private val pdfViewModel: PdfRendererViewModel) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        pdfViewModel.showPrevious()
    }
}
