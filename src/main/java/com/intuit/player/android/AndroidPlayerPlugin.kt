package com.intuit.player.android

/** A plugin of the Android side of the player: registers asset renderers, themes... */
interface AndroidPlayerPlugin {
    /**
     * Called once, at the end of the player's init, after the JS plugins are registered.
     */
    fun apply(androidPlayer: AndroidPlayer)
}
