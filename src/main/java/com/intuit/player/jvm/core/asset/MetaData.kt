package com.intuit.player.jvm.core.asset

import com.intuit.player.jvm.core.bridge.Node
import com.intuit.player.jvm.core.bridge.NodeWrapper

/** The metaData object of an asset (e.g. its role). */
class MetaData(override val node: Node) : NodeWrapper {
    /**
     * Null when role is missing or not a string.
     */
    val role: String? get() = node.getString("role")
}
