/*
 * Holds one choice's data; the no-argument select and unSelect call the stored functions with an
 * empty argument list.
 */
package com.intuit.player.android.assets.choice

import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.android.assets.text.TextLike

/**
 * By default, select and unSelect do nothing.
 */
data class ChoiceOption(
    val id: String,
    val label: TextLike? = null,
    val choiceDetail: RenderableAsset? = null,
    val select: (List<Any?>) -> Any? = {},
    val unSelect: (List<Any?>) -> Any? = {},
    val isSelected: Boolean = false
) {
    fun select(): Any? = select.invoke(emptyList())

    fun unSelect(): Any? = unSelect.invoke(emptyList())
}
