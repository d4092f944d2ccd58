/*
 * Renders an action asset as a button labelled with its expanded label text. A click sends a
 * clicked beacon, applies any pending edit, then calls the asset's run function.
 */
package com.intuit.player.android.assets.action

import android.view.View
import android.widget.Button
import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.android.assets.text.TextLike
import com.intuit.player.jvm.core.plugins.beacon.BeaconAction
import com.intuit.player.jvm.core.plugins.beacon.BeaconElement

/** A button: its label, and run (the flow's transition) when clicked. */
class Action(assetContext: AssetContext) : RenderableAsset(assetContext) {

    /**
     * A missing or unknown role falls back to secondary through ActionRoles.from.
     */
    val role: ActionRoles get() = ActionRoles.from(asset.metaData?.role)

    override fun initView(): View = Button(context)

    override fun View.hydrate() {
        (this as? Button)?.text = (asset.expand("label") as? TextLike)?.processedValue
        setOnClickListener {
            beacon(BeaconAction.clicked, BeaconElement.button, asset.getString("value"))
            // This is committed before run so that text typed into an Input is set before run
            // moves the flow on.
            player?.commitPendingTransaction()
            asset.getFunction("run").invoke(emptyList())
        }
    }
}
