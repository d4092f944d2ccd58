/*
 * Table row that inflates a single-line option layout into itself and shows a confirmation type's
 * label in the link colour.
 */
package com.intuit.spc.authorization.ui.common.view.challengelist

import android.content.Context
import android.view.LayoutInflater
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.mfa.data.ConfirmationType

/**
 * A row shown as a link (e.g. contact customer care).
 */
class ConfirmationTypeLinkTableRow(context: Context,
                                   confirmationType: ConfirmationType) : TableRow(context) {

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With this row as root, the layout is attached to it, which is why findViewById on this
        // finds labelTextView.
        layoutInflater.inflate(R.layout.view_confirmation_option_single_line, this)
        this.findViewById<TextView>(R.id.labelTextView).apply {
            text = confirmationType.getDisplayLabel(context)
            setTextColor(ContextCompat.getColor(context, R.color.link_color))
        }
    }
}
