package com.intuit.smartdocs.views

import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView
import com.intuit.smartdocs.R
import com.intuit.uicomponents.IDSTextField

// Doc name focus listener - when the docname text view gains focus,
// resize for the keyboard and scroll the details view down to the doc name field.
class DocNameFocusListener(private val fragment: DocumentDetailsDialogFragment) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Only gaining focus acts; losing focus leaves the soft input mode as it was.
            fragment.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The 250 ms delay lets the window resize for the keyboard before scrolling, so the
            // scroll target reflects the shrunken viewport.
            Handler().postDelayed({
                val scrollView =
                    fragment.view?.findViewById<ScrollView>(R.id.details_scroll_view) ?: return@postDelayed
                val docName =
                    fragment.view?.findViewById<IDSTextField>(R.id.sd_docedit_docname) ?: return@postDelayed
                scrollView.smoothScrollTo(0, docName.bottom)
            }, 250)
        }
    }
}
