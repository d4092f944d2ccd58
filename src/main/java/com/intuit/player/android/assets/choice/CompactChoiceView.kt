/*
 * Shows a ChoiceAsset as a compact drop-down. The layout is inflated once, and each hydrate call
 * fills the label, additional info, result text, validation, spinner and selected-option detail
 * from the asset. When the user picks an item in the spinner, the asset gets a beacon and then the
 * picked ChoiceOption's select() is called.
 */
package com.intuit.player.android.assets.choice

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.text.Text
import com.intuit.player.android.extensions.into
import com.intuit.player.jvm.core.plugins.beacon.BeaconAction
import com.intuit.player.jvm.core.plugins.beacon.BeaconElement

internal class CompactChoiceView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.compact_choice, this)
    }

    /**
     * Can run again with a new or updated asset. Every slot is refilled from the asset's current
     * state, and the spinner gets a new adapter and a new listener each time.
     */
    fun hydrate(choice: ChoiceAsset) {

        choice.label
            ?.render(Text.Styles.label)
            .into(findViewById(R.id.compact_choice_label))

        choice.additionalInfo
            ?.render()
            .into(findViewById(R.id.compact_choice_additional_info))

        choice.resultText
            ?.render()
            .into(findViewById(R.id.compact_choice_result_text))

        // The container is emptied before the current validation, if any, is placed, so a view
        // from an earlier hydrate call does not stay behind.
        findViewById<FrameLayout>(R.id.compact_choice_validation).removeAllViews()

        choice.validation
            ?.let { it.viewBySeverity(context) }
            .into(findViewById(R.id.compact_choice_validation))

        findViewById<Spinner>(R.id.compact_choice_choices).adapter = ChoiceOptionsAdapter(context, choice)

        // indexOfFirst returns -1 when no option is selected, which gives position 0. A selected
        // option at list index 2 gives position 3, so spinner positions run one past the list
        // indices.
        findViewById<Spinner>(R.id.compact_choice_choices).setSelection(
            choice.choices.indexOfFirst { it.isSelected } + 1
        )

        findViewById<Spinner>(R.id.compact_choice_choices).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Skips the selection event fired when the listener is first attached
                private var ready = false
                // Returns the previous flag and then sets it, so the first call gives false and
                // every later call gives true.
                private fun getReady(): Boolean {
                    val ret = ready
                    ready = true
                    return ret
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (!getReady()) {
                        return
                    }

                    (parent.getItemAtPosition(position) as ChoiceOption).apply {
                        // The beacon is sent before select(), and its value is the option's id.
                        choice.beacon(
                            action = BeaconAction.selected,
                            element = BeaconElement.drop_down,
                            value = this.id
                        )
                        select()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Do nothing
                }
            }

        // Only the first selected option's detail is rendered. With no selected option, or no
        // detail, this is null.
        var choiceDetail = choice.choices.firstOrNull { it.isSelected }?.choiceDetail?.render()

        // setPadding takes pixels, so the detail is indented 60 px on the left only.
        choiceDetail?.apply { setPadding(60, 0, 0, 0) }

        choiceDetail.into(findViewById(R.id.compact_choice_choice_detail))
    }
}
