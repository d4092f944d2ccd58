package com.intuit.player.jvm.core.bridge

/** A typed view over a [Node]. */
interface NodeWrapper {
    /**
     * Typed getters read through this node on every access; nothing is cached.
     */
    val node: Node
}
