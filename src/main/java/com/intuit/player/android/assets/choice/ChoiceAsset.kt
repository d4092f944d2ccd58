package com.intuit.player.android.assets.choice

import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.android.assets.modifier.Modifier
import com.intuit.player.android.assets.modifier.ModifierType
import com.intuit.player.android.assets.text.TextLike
import com.intuit.player.android.assets.validation.Validation
import com.intuit.player.jvm.core.asset.Asset

abstract class ChoiceAsset(assetContext: AssetContext) : RenderableAsset(assetContext) {
    enum class ModifierValue {
        compact,
        unknown;

        companion object {
            /**
             * Shadows the generated valueOf so an unrecognised modifier string maps to unknown
             * instead of throwing IllegalArgumentException.
             */
            fun valueOf(value: String): ModifierValue = try {
                enumValueOf<ModifierValue>(value)
            } catch (e: IllegalArgumentException) {
                unknown
            }
        }
    }

    private fun choiceOption(asset: Asset): ChoiceOption = ChoiceOption(
        id = asset.getString("id"),
        label = asset.expand("label") as? TextLike,
        choiceDetail = asset.expand("choiceDetail"),
        select = asset.getFunction("select"),
        unSelect = asset.getFunction("unSelect"),
        isSelected = asset.getBoolean("isSelected")
    )

    /**
     * Entries under "choices" that are not Asset instances are dropped silently, so the option
     * list may be shorter than the raw array.
     */
    private fun choiceAssets(): List<Asset> = asset.getObjects("choices").filterIsInstance<Asset>()

    /**
     * Get validation for this choice.
     */
    val validation get() = Validation.from(assetContext)

    /**
     * Get list of modifiers attached to this choice.
     */
    internal val modifiers get() = Modifier.toModifierList(asset)

    /**
     * Returns true if this choice is compact.
     */
    val isCompact get() = modifiers?.any { it.type == ModifierType.tag.name && it.value == ModifierValue.compact.name } ?: false

    /**
     * Get label.
     */
    val label: RenderableAsset? get() = this.expand("label")

    /**
     * Get list of choices.
     */
    val choices by lazy { choiceAssets().map { choiceOption(it) } }

    /**
     * Get placeholder text if one is set.
     */
    val placeholder: String? get() = this.asset.get("placeholder") as? String

    /**
     * Get function that unselects all choices.
     */
    val unSelectAll: (List<Any?>) -> Any? get() = this.asset.getFunction("unSelectAll")

    /**
     * Get additional info.
     */
    val additionalInfo: RenderableAsset? get() = this.expand("additionalInfo")

    /**
     * Get result text.
     */
    val resultText: RenderableAsset? get() = this.expand("resultText")
}
