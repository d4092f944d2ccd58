package com.intuit.player.jvm.core.bridge

/** A result the player engine gives later: then runs with the value, catch with the failure. */
interface Promise<T> {
    /**
     * Each returns a promise so then and catch can be chained.
     */
    fun then(block: (T) -> Unit): Promise<T>
    fun catch(block: (Exception) -> Unit): Promise<T>
}
