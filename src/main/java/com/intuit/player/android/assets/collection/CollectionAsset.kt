package com.intuit.player.android.assets.collection

import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset

/**
 * The `CollectionAsset` class provides a common set of bindings that all collection implementations should support.
 */
abstract class CollectionAsset internal constructor(assetContext: AssetContext) : RenderableAsset(assetContext) {
    /**
     * Label bound to this collection. Must be rendered.
     */
    val label: RenderableAsset? get() = expand(BINDING_LABEL)

    /**
     * Values bound to this collection. Must be rendered.
     */
    @Suppress("UNCHECKED_CAST")
    val values: List<RenderableAsset> get() = expandList(BINDING_VALUES)

    /**
     * Additional info bound to this collection. Must be rendered.
     */
    val additionalInfo: RenderableAsset? get() = expand(BINDING_ADDITIONAL_INFO)

    /**
     * Actions bound to this collection. Must be rendered.
     */
    @Suppress("UNCHECKED_CAST")
    val actions: List<RenderableAsset> get() = expandList(BINDING_ACTIONS)

    /**
     * Result text bound to this collection. Must be rendered.
     */
    val resultText: RenderableAsset? get() = expand(BINDING_RESULT_TEXT)

    /**
     * Binding keys read from the asset; renaming one breaks the link with the content that uses
     * it.
     */
    companion object {
        private const val BINDING_LABEL = "label"
        private const val BINDING_VALUES = "values"
        private const val BINDING_ADDITIONAL_INFO = "additionalInfo"
        private const val BINDING_ACTIONS = "actions"
        private const val BINDING_RESULT_TEXT = "resultText"
    }
}
