/*
 * Renders an image asset as an ImageView whose content description and picture both come from the
 * asset's metaData.
 */
package com.intuit.player.android.assets.image

import android.view.View
import android.widget.ImageView
import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset

/** An image asset: `{"type": "image", "metaData": {"ref": "<url>", "accessibility": "..."}}`. */
class Image(assetContext: AssetContext) : RenderableAsset(assetContext) {
    override fun initView(): View = ImageView(context)

    override fun View.hydrate() {
        val metaData = asset.getObject("metaData")
        contentDescription = metaData?.getString("accessibility")
        // Nothing is loaded when metaData has no ref, or when no plugin such as ImageLoaderPlugin
        // has set the player's imageLoader.
        metaData?.getString("ref")?.let { player?.imageLoader?.invoke(this as ImageView, it) }
    }
}
