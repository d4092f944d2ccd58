/*
 * Reads a list asset's optional label, list-wide metadata and item values from the asset data,
 * then hands itself to a ListView for drawing. values is recomputed on each access, and hydrate
 * invalidates any view that is not a ListView.
 */
package com.intuit.player.android.assets.list

import android.view.View
import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.jvm.core.asset.AssetWrapper
import com.intuit.player.jvm.core.bridge.Node
import com.intuit.player.jvm.core.bridge.NodeWrapper

class ListAsset internal constructor(assetContext: AssetContext) : RenderableAsset(assetContext) {

    class MetaData(override val node: Node) : NodeWrapper {
        val listType get() = ListType.fromListType(node)
    }

    val label: RenderableAsset?
        get() = expand("label")

    val metaData: MetaData?
        get() = asset.getObject("metaData")?.let(::MetaData)

    val values: List<Pair<ListType, RenderableAsset?>>
        get() = expandValues()

    /**
     * Each item's own metaData role wins, then the list-wide listType, then default; an item that
     * does not expand keeps a null asset, so positions stay aligned with the values array.
     */
    fun expandValues(): List<Pair<ListType, RenderableAsset?>> {
        return asset.getObjects("values")
            .map { Pair(ListType.type(it, metaData?.listType), AssetWrapper(it)) }
            .map { (listType, value) -> Pair(listType, expand(value)) }
    }

    override fun initView() = ListView(context)

    override fun View.hydrate() {
        (this as? ListView)?.hydrate(this@ListAsset) ?: invalidateView()
    }
}
