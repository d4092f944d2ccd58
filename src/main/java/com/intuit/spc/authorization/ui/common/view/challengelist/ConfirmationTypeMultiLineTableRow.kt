/*
 * Builds a table row that shows a confirmation type's label and, when present, its value, by
 * inflating a multi-line layout into the row and filling its two text views.
 */
package com.intuit.spc.authorization.ui.common.view.challengelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TableRow
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.mfa.data.ConfirmationType

/**
 * Display a particular confirmation type in a multi-line table row.
 */
class ConfirmationTypeMultiLineTableRow(context: Context,
                                        confirmationType: ConfirmationType) : TableRow(context) {

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this row as the root attaches the inflated views to it, so the findViewById
        // lookups below find them.
        layoutInflater.inflate(R.layout.view_confirmation_option_multi_line, this)
        this.findViewById<TypeFacedTextView>(R.id.labelTextView).text = confirmationType.getDisplayLabel(context)
        val displayValue = confirmationType.getDisplayValue(context)
        // A null, empty or whitespace-only value hides the value view instead, so only the label
        // takes up space.
        if (!displayValue.isNullOrBlank()) {
            this.findViewById<TypeFacedTextView>(R.id.valueTextView).text = displayValue
        } else {
            this.findViewById<TypeFacedTextView>(R.id.valueTextView).visibility = View.GONE
        }
    }

}
