/*
 * Base renderable asset whose child assets come from its "values" entry.
 */
package com.intuit.player.android.assets.composite

import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset

internal abstract class CompositeAsset(assetContext: AssetContext) : RenderableAsset(assetContext) {

    /**
     * The getter calls expandList on every read, so nothing is cached.
     */
    val values: List<RenderableAsset> get() = expandList("values")
}
