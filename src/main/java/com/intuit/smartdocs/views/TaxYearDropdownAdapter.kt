package com.intuit.smartdocs.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.intuit.smartdocs.R
import kotlin.jvm.internal.Ref

// Custom adapter for tax year values.
open class TaxYearDropdownAdapter(
    private val fragment: DocumentDetailsDialogFragment,
    private val selectedPosition: Ref.IntRef,
    private val values: Ref.ObjectRef<Array<String>>,
    context: Context,
    resource: Int,
    objects: List<String>
):
    ArrayAdapter<String>(context, resource,objects) {

    // Make sure the item selected on the dropdown is highlighted
    // prior to the popup.
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // Passing null instead of convertView forces a fresh view, so a recycled row never
            // keeps the highlight background from an earlier selected position.
            val label = super.getDropDownView(position, null, parent)
            // selectedPosition is a shared IntRef, so the highlight follows the latest selection
            // without rebuilding the adapter.
            if (position == selectedPosition.element) {
                label.setBackgroundColor(fragment.resources.getColor(R.color.sd_optionHighlightColor))
            }
            return label
        }
}
