/*
 * Turns each entry of an asset's modifiers array into a plain record of type, value, optional name
 * and metadata.
 */
package com.intuit.player.android.assets.modifier

import com.intuit.player.jvm.core.asset.Asset
import com.intuit.player.jvm.core.asset.MetaData

internal data class Modifier(
    val type: String,
    val value: String,
    val name: String?,
    val metaData: MetaData?
) {
    companion object {
        fun toModifierList(asset: Asset): List<Modifier> {
            return (asset.getObjects("modifiers") as List<Asset>).map {
                // A missing or non-string value becomes "unknown", while a missing or non-string
                // name stays null.
                Modifier(
                    type = it.type,
                    value = it["value"] as? String ?: "unknown",
                    name = it["name"] as? String,
                    metaData = it.metaData
                )
            }
        }
    }
}
