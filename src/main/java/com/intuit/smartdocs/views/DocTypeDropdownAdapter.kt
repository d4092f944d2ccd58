package com.intuit.smartdocs.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.intuit.smartdocs.R
import kotlin.jvm.internal.Ref

// Custom adapter for doc type values.
open class DocTypeDropdownAdapter(
    private val fragment: DocumentDetailsDialogFragment,
    private val selectedPosition: Ref.IntRef,
    private val values: Ref.ObjectRef<IndexedValue<String>>,
    context: Context,
    resource: Int,
    objects: List<DropdownPair>
) :
    ArrayAdapter<DropdownPair>(context, resource, objects) {

    // Make sure the item selected on the dropdown is highlighted
    // prior to the popup.
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A null convertView means every row is inflated anew; reusing views would carry the
        // highlight colour onto rows that are not selected.
        val label = super.getDropDownView(position, null, parent)
        // Compares against the shared IntRef read at draw time, so whoever updates it changes
        // which row is highlighted.
        if (position == selectedPosition.element) {
            label.setBackgroundColor(fragment.resources.getColor(R.color.sd_optionHighlightColor))
        }
        return label
    }
}
