/*
 * Shows a bottom sheet of three document-source choices and reports the user's pick to an optional
 * listener. Each option TextView gets this fragment as its click handler through the
 * instrumentation wrapper. A tap maps the view's tag to an option, notifies the listener, then
 * dismisses the sheet. Cancelling the sheet reports NONE instead.
 */
package com.intuit.smartdocs.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.intuit.smartdocs.R
import com.intuit.smartdocs.helpers.DocumentOptionSelectListener
import com.intuit.smartdocs.helpers.DocumentSelectionOption

class ActionBottomDialogFragment(private var selectListener: DocumentOptionSelectListener? = null) :
        BottomSheetDialogFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.upload_options_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs in onViewCreated because requireView throws until the layout has been inflated
        // and returned from onCreateView.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.take_a_photo), this)
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.photo_library), this)
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.get_from_cloud), this)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back press or a tap outside the sheet lands here, so the listener learns that no option
        // was chosen.
        selectListener?.onOptionSelect(DocumentSelectionOption.NONE)
    }

    override fun onClick(view: View) {
        // Each option view carries its numeric option value as a string tag
        val identifier = (view as TextView).tag as String
        // A tag that is not numeric makes toInt throw. A number matching none of the three option
        // values falls to NONE.
        val option = when (identifier.toInt()) {
            DocumentSelectionOption.TAKE_A_PHOTO.value -> DocumentSelectionOption.TAKE_A_PHOTO
            DocumentSelectionOption.PHOTO_LIBRARY.value -> DocumentSelectionOption.PHOTO_LIBRARY
            DocumentSelectionOption.GET_FROM_CLOUD.value -> DocumentSelectionOption.GET_FROM_CLOUD
            else -> DocumentSelectionOption.NONE
        }

        selectListener?.onOptionSelect(option)
        // The listener is notified before dismissal. Dismissing through dismiss() does not call
        // onCancel, so NONE is not reported again.
        dismiss()
    }
}
