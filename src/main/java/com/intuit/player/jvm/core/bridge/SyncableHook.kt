package com.intuit.player.jvm.core.bridge

/** A hook of the player engine: tapped callbacks run, in order, each time the engine calls it. */
interface SyncableHook<T> {
    /**
     * The value may be null, so every callback must handle null.
     */
    fun tap(name: String, callback: (T?) -> Unit)
}
