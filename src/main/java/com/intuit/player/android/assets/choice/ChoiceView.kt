/*
 * Inflates the full choice layout. Hydrating renders the label, additional info, result text,
 * validation and one radio button per option into their containers. Checking a button sends a
 * selected beacon and calls that option's select. Only the selected option's detail is rendered,
 * just below its button.
 */
package com.intuit.player.android.assets.choice

import android.content.Context
import android.widget.FrameLayout
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.text.Text
import com.intuit.player.android.extensions.into
import com.intuit.player.jvm.core.plugins.beacon.BeaconAction
import com.intuit.player.jvm.core.plugins.beacon.BeaconElement

class ChoiceView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.choice, this)
    }

    fun hydrate(choice: ChoiceAsset) {
        choice.label?.render(Text.Styles.label).into(findViewById(R.id.choice_label))
        choice.additionalInfo?.render().into(findViewById(R.id.choice_additional_info))
        choice.resultText?.render().into(findViewById(R.id.choice_result_text))

        // Old validation views are cleared before the current one is placed.
        findViewById<FrameLayout>(R.id.choice_validation).removeAllViews()
        choice.validation?.viewBySeverity(context).into(findViewById(R.id.choice_validation))

        // Each option yields its button and then its detail or null, e.g. [button a, null, button
        // b, detail b] when b is selected.
        val choiceViews = choice.choices.flatMap { option ->
            val radioButton = ValidatedRadioButton(context, choice.validation).apply {
                tag = option.id
                text = option.label?.processedValue
                // The checked state is set before the listener is attached, so restoring it does
                // not fire select.
                isChecked = option.isSelected
                // Only checking a button acts; unchecking does nothing here.
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        choice.beacon(BeaconAction.selected, BeaconElement.radio_button, option.id)
                        option.select()
                    }
                }
            }
            // The detail is indented with 60 pixels of left padding.
            listOf(radioButton, if (option.isSelected) option.choiceDetail?.render()?.apply { setPadding(60, 0, 0, 0) } else null)
        }
        choiceViews.into(findViewById(R.id.choice_choices))
    }
}
