package com.intuit.player.jvm.core.view

import com.intuit.player.jvm.core.asset.Asset
import com.intuit.player.jvm.core.bridge.SyncableHook

/** Turns view JSON into the engine's nodes. */
interface Parser {
    fun parseView(value: Any)
}

/** Resolves a view's bindings and templates. */
interface Resolver {
    val hooks: Hooks
    fun update(changes: Set<String>)

    interface Hooks {
        val beforeUpdate: SyncableHook<out Set<*>>
    }
}

/** The view being shown: onUpdate gives its resolved root asset each time it changes. */
interface View {
    val hooks: Hooks
    fun update(changes: Set<String>)

    interface Hooks {
        // AndroidPlayer taps this on every view and renders each root it gives.
        val onUpdate: SyncableHook<out Asset>
        val parser: SyncableHook<out Parser>
        val resolver: SyncableHook<out Resolver>
    }
}

/** Creates the view of each VIEW state. */
interface ViewController {
    val hooks: Hooks
    val currentView: View
    fun onView(viewId: String)

    interface Hooks {
        // Tapped once per controller; each view it yields gets its own onUpdate tap.
        val view: SyncableHook<out View>
    }
}
