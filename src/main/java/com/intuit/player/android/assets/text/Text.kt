/*
 * Renders a text asset as a TextView showing its value as spanned text. Styles holds the style
 * resources that other assets pass to render for labels, headers, titles, subtitles and footers.
 */
package com.intuit.player.android.assets.text

import android.text.SpannedString
import android.view.View
import android.widget.TextView
import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.android.assets.R

/** A text asset: `{"type": "text", "value": "..."}`. */
class Text(assetContext: AssetContext) : RenderableAsset(assetContext), TextLike {

    object Styles {
        val label = R.style.Text_Label
        val header = R.style.Text_Header
        val title = R.style.Text_Title
        val subtitle = R.style.Text_Subtitle
        val footer = R.style.Text_Footer
    }

    /**
     * A missing value gives empty text. The value is read from the asset again on each access.
     */
    override val processedValue: SpannedString get() = SpannedString(asset.getString("value") ?: "")

    override fun initView(): View = TextView(context)

    override fun View.hydrate() {
        (this as? TextView)?.text = processedValue
    }
}
