/*
 * Chooses a compact or a full choice view from the asset's compact tag modifier, and fills that
 * view with the asset's data.
 */
package com.intuit.player.android.assets.choice

import android.view.View
import com.intuit.player.android.AssetContext

class Choice(assetContext: AssetContext) : ChoiceAsset(assetContext) {

    override fun initView(): View = if (isCompact) CompactChoiceView(context) else ChoiceView(context)

    override fun View.hydrate() {
        // If the current view is not the kind this mode expects, invalidateView is called instead
        // of hydrating it.
        if (isCompact) (this as? CompactChoiceView)?.hydrate(this@Choice) ?: invalidateView()
        else (this as? ChoiceView)?.hydrate(this@Choice) ?: invalidateView()
    }
}
