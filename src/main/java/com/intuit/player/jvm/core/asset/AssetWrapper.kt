package com.intuit.player.jvm.core.asset

import com.intuit.player.jvm.core.bridge.Node
import com.intuit.player.jvm.core.bridge.NodeWrapper

/** A slot holding an asset: `{"asset": {...}}`, possibly with its own metaData. */
class AssetWrapper(override val node: Node) : NodeWrapper {
    /**
     * Null when "asset" is missing or is not an object.
     */
    val asset: Asset? get() = node.getObject("asset") as? Asset
}
