/*
 * Lays an info asset out as a vertical list. The header, title and subtitle come first in their
 * text styles, then the two info slots, then the actions ordered by role, then the footer.
 */
package com.intuit.player.android.assets.info

import android.view.View
import android.widget.LinearLayout
import com.intuit.player.android.AssetContext
import com.intuit.player.android.assets.action.ActionRoles
import com.intuit.player.android.assets.text.Text
import com.intuit.player.android.extensions.into

/** An information page, its parts one under the other, then its actions. */
class Info(assetContext: AssetContext) : InfoAsset(assetContext) {
    override fun initView(): View = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /**
     * Missing slots give null entries, which into drops. Each styled render builds a new child
     * view, and the layout is emptied and refilled on every hydrate.
     */
    override fun View.hydrate() {
        (listOf(
            header?.render(Text.Styles.header),
            title?.render(Text.Styles.title),
            subtitle?.render(Text.Styles.subtitle),
            primaryInfo?.render,
            additionalInfo?.render,
        ) + ActionRoles.sortedByRole(actions).map { it.render(it.role.style) } + footer?.render(Text.Styles.footer))
            .into(this as LinearLayout)
    }
}
