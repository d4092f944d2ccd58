/*
 * Renders an input asset as a vertical layout holding its styled label, an edit field and any
 * validation view. Typing does not write to the flow. Each change replaces the player's pending
 * transaction, and the latest text reaches the asset's set function only when the player commits.
 */
package com.intuit.player.android.assets.input

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.android.assets.text.Text
import com.intuit.player.android.assets.validation.Validation
import com.intuit.player.android.extensions.into

/** A text field: its label, its value; typed text is set when the player commits (e.g. on an action). */
class Input(assetContext: AssetContext) : RenderableAsset(assetContext) {
    val label: RenderableAsset? get() = expand("label")

    override fun initView(): View = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    override fun View.hydrate() {
        val field = EditText(context).apply {
            // A missing value starts the field empty.
            setText(asset.getString("value") ?: "")
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val text = s.toString()
                    // The text is captured now, so later typing cannot change this transaction.
                    // Each call overwrites the previous one, so only the latest edit is applied.
                    player?.setPendingTransaction { asset.getFunction("set").invoke(listOf(text)) }
                }
            })
        }
        // A null label or a null validation view is skipped by into.
        listOf(label?.render(Text.Styles.label), field, Validation.from(assetContext)?.viewBySeverity(context))
            .into(this as LinearLayout)
    }
}
