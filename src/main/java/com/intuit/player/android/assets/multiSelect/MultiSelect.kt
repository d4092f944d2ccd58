/*
 * Builds the multi-select view: initView inflates the layout into a fresh FrameLayout, and hydrate
 * fills its containers from the asset's label, additional info, result text, validation and
 * choices. Each choice becomes a checkbox whose toggles send a beacon and then update the choice's
 * selection.
 */
package com.intuit.player.android.assets.multiSelect

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.intuit.player.android.AssetContext
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.text.Text
import com.intuit.player.android.extensions.into
import com.intuit.player.jvm.core.plugins.beacon.BeaconAction
import com.intuit.player.jvm.core.plugins.beacon.BeaconElement

class MultiSelect internal constructor(assetContext: AssetContext) : MultiSelectAsset(assetContext) {
    override fun initView(): View = View.inflate(context, R.layout.multi_select, FrameLayout(context))

    override fun View.hydrate() {
        label?.render(Text.Styles.label).into(findViewById(R.id.multi_select_label_container))

        additionalInfo?.render().into(findViewById(R.id.multi_select_additional_info_container))

        resultText?.render().into(findViewById(R.id.multi_select_result_text_container))
        // Cleared first so an earlier validation view does not stay beside the current one.
        findViewById<FrameLayout>(R.id.multi_select_validation_container).removeAllViews()
        validation?.viewBySeverity(context).into(findViewById(R.id.multi_select_validation_container))

        // Each choice adds two entries, its checkbox and then its detail or null, so three choices
        // with only the second selected and having a detail give cb1, null, cb2, detail2, cb3,
        // null.
        choices.flatMap {
            listOf(
                CheckBox(context).apply {
                    text = it.label?.processedValue
                    isChecked = it.isSelected
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            beacon(BeaconAction.selected, BeaconElement.check_box, it.id)
                            it.select()
                        } else {
                            beacon(BeaconAction.unselected, BeaconElement.check_box, it.id)
                            it.unSelect()
                        }
                    }
                },
                if (!it.isSelected) null else it.choiceDetail?.render()?.apply { setPadding(60, 0, 0, 0) }
            )
        }.into(findViewById<LinearLayout>(R.id.multi_select_choices_container))
    }
}
