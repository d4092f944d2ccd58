/*
 * Lists the known modifier kinds and maps any name that fails to parse to unknown instead of
 * throwing.
 */
package com.intuit.player.android.assets.modifier

internal enum class ModifierType {
    tag,
    link,
    unknown;

    companion object {
        fun valueOf(value: String): ModifierType {
            return try {
                ModifierType.valueOf(value)
            } catch (ex: IllegalArgumentException) {
                unknown
            }
        }
    }
}
