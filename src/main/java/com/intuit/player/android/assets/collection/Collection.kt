/*
 * The default CollectionAsset renderer. initView inflates the collection layout with no parent,
 * and hydrate places the rendered label, values, additional info, result text and actions into
 * their containers in that order.
 */
package com.intuit.player.android.assets.collection

import android.view.View
import com.intuit.player.android.AssetContext
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.text.Text
import com.intuit.player.android.extensions.into

/**
 * The `Collection` class provides a basic implementation of the [CollectionAsset].
 */
open class Collection internal constructor(assetContext: AssetContext) : CollectionAsset(assetContext) {

    override fun initView(): View = View.inflate(context, R.layout.collection, null)

    override fun View.hydrate() {
        label
            ?.render(Text.Styles.label)
            .into(findViewById(R.id.collection_label_container))

        // Each value is rendered in list order, and the list is passed in even when it is empty.
        values
            .map { it.render }
            .into(findViewById(R.id.collection_values_container))

        additionalInfo
            ?.render
            .into(findViewById(R.id.collection_additional_info_container))

        resultText
            ?.render
            .into(findViewById(R.id.collection_result_text_container))

        actions
            .map { it.render }
            .into(findViewById(R.id.collection_actions_container))
    }
}
