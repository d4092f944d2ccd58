/*
 * Feeds a spinner with a placeholder row at position 0, followed by the asset's choices. Adapter
 * positions are therefore one ahead of indexes in the choices list. Each row is a new styled
 * TextView whose text follows its option's label.
 */
package com.intuit.player.android.assets.choice

import android.content.Context
import android.text.SpannedString
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.text.TextLike
import com.intuit.player.android.assets.text.TextLike.Extensions.subscribe
import com.intuit.player.android.extensions.overlayStyles

class ChoiceOptionsAdapter(context: Context, private val choice: ChoiceAsset) : ArrayAdapter<ChoiceOption>(context, android.R.layout.simple_spinner_dropdown_item, choice.choices) {
    /**
     * The placeholder shows the asset's placeholder text, or "Select" when none is set, and
     * selecting it calls unSelectAll.
     */
    private val placeholderChoiceOption = ChoiceOption(id = "placeholder", label = object : TextLike {
        override val processedValue = SpannedString(choice.placeholder ?: "Select")
    }, select = choice.unSelectAll)

    /**
     * The extra row is the placeholder, so an empty choices list still gives a count of 1.
     */
    override fun getCount(): Int = choice.choices.size + 1
    /**
     * For example, position 3 maps to choices[2].
     */
    override fun getItem(position: Int): ChoiceOption = if (position == 0) placeholderChoiceOption else choice.choices[position - 1]
    override fun isEnabled(position: Int) = true
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): TextView {
        // The placeholder row gets its own style, distinct from the option rows.
        val style = if (position == 0) R.style.Text_Compact_Placeholder else R.style.Text_Compact_Options
        val context = context.overlayStyles(style)
        val view = TextView(context)
        // Subscribing keeps the row text in step with later label changes.
        this.getItem(position).label?.subscribe { view.text = it }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): TextView {
        return getView(position, convertView, parent)
    }
}
