/*
 * Adapts a V8 resolver object to the core Resolver interface. Its hooks are read from the
 * JavaScript object's "hooks" property on each access, and the beforeUpdate hook turns JavaScript
 * arguments into a Kotlin set.
 */
package com.intuit.player.jvm.j2v8.view

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.bridge.SyncableHook
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject
import com.intuit.player.jvm.j2v8.serialization.fromV8

class Resolver(private val resolver: V8Object) : com.intuit.player.jvm.core.view.Resolver {
  /**
   * Each read builds a new Hooks wrapper from the current "hooks" property, so nothing is cached
   * between reads.
   */
  override val hooks: com.intuit.player.jvm.core.view.Resolver.Hooks
    get() = Hooks(resolver.getThreadSafeObject("hooks"))

  override fun update(changes: Set<String>) {
    TODO("Not yet implemented")
  }

  inner class Hooks(private val hooks: V8Object) : com.intuit.player.jvm.core.view.Resolver.Hooks {
    /**
     * A new SyncableHook is built on every read around the "beforeUpdate" JavaScript hook.
     */
    override val beforeUpdate: SyncableHook<out Set<*>>
      get() = com.intuit.player.jvm.j2v8.host.SyncableHook(hooks.getThreadSafeObject("beforeUpdate")) {
        // anything other than an array yields an empty set
        (it as? V8Array)?.fromV8()?.toSet() ?: emptySet()
      }
  }
}
