package com.intuit.player.android

import android.content.Context
import android.view.View
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import com.google.gson.Gson
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.jvm.core.plugins.beacon.BeaconAction
import com.intuit.player.jvm.core.plugins.beacon.BeaconElement
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.j2v8.host.SyncableHook
import com.intuit.player.jvm.j2v8.player.state.CompletedErrorState
import com.intuit.player.jvm.j2v8.player.state.CompletedSuccessState
import com.intuit.player.jvm.j2v8.player.state.InProgressState
import com.intuit.player.jvm.j2v8.plugins.V8PlayerPluginWrapper
import com.intuit.player.jvm.j2v8.view.ViewController
import com.intuit.player.jvm.core.asset.Asset

/**
 * The player on Android: the JS engine (player-core.js) runs the flow; each view update it reports
 * is rendered with the renderers registered per asset type, and handed to the update listeners.
 */
class AndroidPlayer(val context: Context, plugins: List<Any> = emptyList()) {

    val runtime: V8 = V8.createV8Runtime()
    private val player: V8Object
    private val renderers = mutableMapOf<String, (AssetContext) -> RenderableAsset>()
    private val updateListeners = mutableListOf<(View?) -> Unit>()
    @StyleRes private var theme: Int? = null
    private var pendingTransaction: (() -> Unit)? = null
    private var lastAsset: Asset? = null

    /** The flow's state: InProgressState, CompletedSuccessState or CompletedErrorState; null before start. */
    var state: Any? = null
        private set

    /** The root asset of the view shown, rendered. */
    var root: RenderableAsset? = null
        private set

    /** Receives each beacon (PlayerBeacon JSON). */
    var onBeacon: ((String) -> Unit)? = null

    /** Loads images for image assets; set by ImageLoaderPlugin. */
    var imageLoader: ((android.widget.ImageView, String) -> Unit)? = null

    /**
     * The core script must run before "new Player()" so that Player is defined; both run holding
     * the runtime's lock.
     */
    init {
        player = runtime.lock {
            executeVoidScript(readResource("player-core.js"))
            executeObjectScript("new Player()")
        }
        val hooks = player.getThreadSafeObject("hooks")
        // Each new view controller, and each view it makes, gets an onUpdate tap, so every update
        // of whichever view is shown reaches onViewUpdate.
        SyncableHook(hooks.getThreadSafeObject("viewController")) { ViewController(it as V8Object) }.tap("android") { controller ->
            controller?.hooks?.view?.tap("android") { view ->
                view?.hooks?.onUpdate?.tap("android") { asset -> onViewUpdate(asset) }
            }
        }
        val stateHook = hooks.getThreadSafeObject("state")
        // The hooks handle is needed only to read these two children, so it is released once both
        // are read.
        hooks.lock { release() }
        // An unknown status keeps the previous state. Any state but in-progress clears the root
        // and gives listeners null.
        SyncableHook(stateHook) { it as V8Object }.tap("android") { value ->
            state = when (value?.lock { getString("status") }) {
                "in-progress" -> InProgressState(value)
                "completed" -> CompletedSuccessState(value)
                "error" -> CompletedErrorState(value)
                else -> state
            }
            if (state !is InProgressState) onViewUpdate(null)
        }
        // Each JS plugin is applied to the runtime before the engine registers it, and all of them
        // come before the Android plugins.
        plugins.filterIsInstance<V8PlayerPluginWrapper>().forEach {
            it.apply(runtime)
            player.lock { executeJSFunction("registerPlugin", it.instance) }
        }
        // Runs last, so Android plugins see a player whose hooks and JS plugins are already set
        // up.
        plugins.filterIsInstance<AndroidPlayerPlugin>().forEach { it.apply(this) }
    }

    /**
     * A second factory for the same type replaces the first.
     */
    fun registerAsset(type: String, factory: (AssetContext) -> RenderableAsset) {
        renderers[type] = factory
    }

    /** The theme the assets are rendered with. */
    fun applyTheme(@StyleRes theme: Int) {
        // Only renders after this call use the new theme.
        this.theme = theme
    }

    /** Starts the flow (JSON text). */
    fun start(flow: String) {
        player.lock { executeJSFunction("start", flow) }
    }

    /** Adds a listener for the rendered root view (null once the flow has ended); it gets the current one at once. */
    fun onUpdate(listener: (View?) -> Unit) {
        updateListeners += listener
        // The new listener gets the current view at once, since it may have missed the last
        // update.
        root?.let { listener(it.render) }
    }

    /** Renders the current view again for the listeners. */
    fun rerender() = onViewUpdate(lastAsset)

    /** Keeps a change (e.g. typed text) until the next commit, so editing does not re-render. */
    fun setPendingTransaction(transaction: () -> Unit) {
        pendingTransaction = transaction
    }

    /** Applies the kept change, if any. */
    fun commitPendingTransaction() {
        // Cleared before running, so a transaction that throws is not run again, and one it sets
        // itself is kept.
        pendingTransaction?.let {
            pendingTransaction = null
            it()
        }
    }

    /** The renderer of the asset's type for the asset, or null when the type has none. */
    fun expandAsset(asset: Asset, context: Context = this.context): RenderableAsset? =
        renderers[asset.type]?.invoke(AssetContext(themed(context), asset, this))

    fun beacon(asset: Asset, action: BeaconAction, element: BeaconElement, value: Any?) {
        // "view" is empty unless the flow is in progress; "asset" falls back to an empty id.
        val beacon = mapOf(
            "assetElement" to element.name,
            "view" to ((state as? InProgressState)?.currentFlowState?.value?.ref ?: ""),
            "action" to action.name,
            "asset" to (asset.id ?: ""),
            "assetID" to asset.id,
            "assetType" to asset.type,
            "assetData" to value?.toString(),
            "timestamp" to System.currentTimeMillis(),
        )
        onBeacon?.invoke(Gson().toJson(beacon))
    }

    fun release() {
        updateListeners.clear()
        // The player object belongs to the runtime, so it is released before the runtime.
        player.lock { release() }
        runtime.release()
    }

    /**
     * A context that is already a ContextThemeWrapper, as nested assets pass, is not wrapped
     * again; with no theme the context is used as is.
     */
    private fun themed(context: Context): Context =
        theme?.takeIf { context !is ContextThemeWrapper }?.let { ContextThemeWrapper(context, it) } ?: context

    private fun onViewUpdate(asset: Asset?) {
        // Kept so rerender can rebuild the same view; null marks the end of the flow.
        lastAsset = asset
        // The renderer runs again on every update; a type with no renderer gives listeners a null
        // view.
        root = asset?.let { expandAsset(it) }
        val view = root?.render
        updateListeners.forEach { it(view) }
    }

    private fun readResource(name: String): String =
        javaClass.classLoader!!.getResource(name).readBytes().decodeToString()
}
