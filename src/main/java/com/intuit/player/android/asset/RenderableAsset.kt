package com.intuit.player.android.asset

import android.content.Context
import android.view.View
import androidx.annotation.StyleRes
import com.intuit.player.android.AssetContext
import com.intuit.player.android.AndroidPlayer
import com.intuit.player.android.extensions.overlayStyles
import com.intuit.player.jvm.core.asset.Asset
import com.intuit.player.jvm.core.asset.AssetWrapper
import com.intuit.player.jvm.core.plugins.beacon.BeaconAction
import com.intuit.player.jvm.core.plugins.beacon.BeaconElement

/**
 * An asset of the view with its Android rendering: initView builds the view, hydrate fills it from
 * the asset. Nested assets are expanded through the player's registered renderers.
 */
abstract class RenderableAsset(val assetContext: AssetContext) {

    val asset: Asset get() = assetContext.asset

    val player: AndroidPlayer? get() = assetContext.player

    /**
     * Set by each render call and reset to null by an unstyled one, so context follows the latest
     * render.
     */
    private var styledContext: Context? = null

    /** The context to build views with: the player's, with the style of the current render laid over. */
    val context: Context get() = styledContext ?: assetContext.context

    private var view: View? = null

    abstract fun initView(): View

    abstract fun View.hydrate()

    /** The view, built and hydrated. */
    val render: View get() = render(null)

    /** The view, built and hydrated in the context with the style laid over. */
    fun render(@StyleRes style: Int? = null): View {
        styledContext = style?.let { assetContext.context.overlayStyles(it) }
        // A styled render always builds a new view, since the style lives in the context it is
        // built with; an unstyled one reuses the cached view. Both hydrate again.
        return (view?.takeIf { style == null } ?: initView()).also {
            view = it
            it.hydrate()
        }
    }

    /** Drops the view, so the next render builds a new one. */
    fun invalidateView() {
        view = null
    }

    /**
     * A nested asset of another class, or one with no renderer, gives null rather than a cast
     * error.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R : RenderableAsset> expand(key: String): R? = asset.expand(key) as? R

    /**
     * Nested assets are built in this asset's own context, not the styled one, so a parent's style
     * does not reach them.
     */
    fun expand(wrapper: AssetWrapper): RenderableAsset? =
        wrapper.asset?.let { player?.expandAsset(it, assetContext.context) }

    /** The asset in the slot `{"asset": ...}` under the key, ready to render. */
    fun Asset.expand(key: String): RenderableAsset? = getObject(key)?.let { expand(AssetWrapper(it)) }

    /**
     * Entries with no asset, no renderer or of another class are dropped; the rest keep their
     * order.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R : RenderableAsset> expandList(key: String): List<R> =
        asset.getObjects(key).mapNotNull { expand(AssetWrapper(it)) as? R }

    /** Reports what the user did to this asset. */
    fun beacon(action: BeaconAction, element: BeaconElement, value: Any? = null) {
        // Does nothing when the asset has no player.
        player?.beacon(asset, action, element, value)
    }
}
