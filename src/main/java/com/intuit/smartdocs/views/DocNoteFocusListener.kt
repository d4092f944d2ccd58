package com.intuit.smartdocs.views

import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView
import com.intuit.smartdocs.R
import com.intuit.uicomponents.IDSButton

// Doc note focus listener - when doc note gains focus,
// resize for the keyboard and scroll the details view down to the save button.
class DocNoteFocusListener(private val fragment: DocumentDetailsDialogFragment) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Switching to adjust-resize makes the dialog shrink above the keyboard instead of
            // being covered by it.
            fragment.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Waits 250 ms for the keyboard resize, then scrolls to the save button's bottom so
            // both the note and the button stay visible.
            Handler().postDelayed({
                val scrollView =
                    fragment.view?.findViewById<ScrollView>(R.id.details_scroll_view) ?: return@postDelayed
                val saveButton =
                    fragment.view?.findViewById<IDSButton>(R.id.sd_doc_edit_save_button) ?: return@postDelayed
                scrollView.smoothScrollTo(0, saveButton.bottom)
            }, 250)
        }
    }
}
