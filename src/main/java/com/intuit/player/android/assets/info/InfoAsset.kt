/*
 * Exposes the slots of an info page as renderable assets. Each getter expands its key through the
 * player's registered renderers again on every read, so repeated reads give new objects.
 */
package com.intuit.player.android.assets.info

import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.android.assets.action.Action

/** An information page: texts in their slots and actions. */
abstract class InfoAsset internal constructor(assetContext: AssetContext) : RenderableAsset(assetContext) {
    val header: RenderableAsset? get() = expand("header")
    val title: RenderableAsset? get() = expand("title")
    val subtitle: RenderableAsset? get() = expand("subtitle")
    val tip: RenderableAsset? get() = expand("tip")
    val primaryInfo: RenderableAsset? get() = expand("primaryInfo")
    val additionalInfo: RenderableAsset? get() = expand("additionalInfo")
    val footer: RenderableAsset? get() = expand("footer")
    /**
     * Slot entries that have no asset, or whose type has no registered renderer, are left out of
     * the list.
     */
    val actions: List<Action> get() = expandList("actions")
}
