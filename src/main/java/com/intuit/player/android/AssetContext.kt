package com.intuit.player.android

import android.content.Context
import com.intuit.player.jvm.core.asset.Asset

/** What a renderable asset is built from: the Android context, its asset and the player. */
class AssetContext(
    val context: Context,
    val asset: Asset,
    val player: AndroidPlayer?,
    val id: String? = asset.id,
)
