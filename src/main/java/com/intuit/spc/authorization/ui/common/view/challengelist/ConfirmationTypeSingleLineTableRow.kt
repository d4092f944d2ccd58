/*
 * Builds one row of a challenge list that shows a single confirmation type as a line of text. At
 * construction it inflates the single-line option layout into itself and puts the type's display
 * label, resolved with the given context, into the label view.
 */
package com.intuit.spc.authorization.ui.common.view.challengelist

import android.content.Context
import android.view.LayoutInflater
import android.widget.TableRow
import android.widget.TextView
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.mfa.data.ConfirmationType

class ConfirmationTypeSingleLineTableRow(context: Context,
                                         confirmationType: ConfirmationType) : TableRow(context) {

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this row as the root attaches the layout's views to the row, so the
        // findViewById below finds the label inside it.
        layoutInflater.inflate(R.layout.view_confirmation_option_single_line, this)
        this.findViewById<TextView>(R.id.labelTextView).text = confirmationType.getDisplayLabel(context)
    }
}
