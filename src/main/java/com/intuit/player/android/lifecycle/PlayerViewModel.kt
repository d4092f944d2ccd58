/*
 * Holds one lazily created player per view model and releases it when the view model is cleared.
 * The player is built from the application context and a fresh call of the plugins factory.
 */
package com.intuit.player.android.lifecycle

import android.content.Context
import androidx.lifecycle.ViewModel
import com.intuit.player.android.AndroidPlayer
import com.intuit.player.android.assets.CoreAssetsPlugin

/** Keeps the player (and so the flow's state) across configuration changes. */
open class PlayerViewModel(private val plugins: () -> List<Any> = { listOf(CoreAssetsPlugin()) }) : ViewModel() {
    private var player: AndroidPlayer? = null

    // The application context is used so that the kept player holds no activity context.
    fun getPlayer(context: Context): AndroidPlayer =
        player ?: AndroidPlayer(context.applicationContext, plugins()).also { player = it }

    override fun onCleared() {
        // Releasing also frees the JS runtime. Clearing the field makes a later getPlayer build a
        // new player.
        player?.release()
        player = null
    }
}
