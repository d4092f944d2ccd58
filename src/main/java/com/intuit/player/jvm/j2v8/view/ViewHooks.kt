/*
 * Wraps a JavaScript view's hooks, building a new SyncableHook on each read. Each hook converts
 * its V8 value into a JVM wrapper through a reflective single-argument V8Object constructor.
 */
package com.intuit.player.jvm.j2v8.view

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.bridge.SyncableHook
import com.intuit.player.jvm.j2v8.asset.Asset
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject

class ViewHooks(private val hooks: V8Object) : com.intuit.player.jvm.core.view.View.Hooks {
  override val onUpdate: SyncableHook<Asset>
    get() = com.intuit.player.jvm.j2v8.host.SyncableHook(hooks.getThreadSafeObject("onUpdate")) {
      // Any value that is not a V8Object makes the constructor lookup or call fail.
      Asset::class.java.getConstructor(V8Object::class.java).newInstance(it)
    }

  /**
   * Each value is wrapped in this package's Parser.
   */
  override val parser: SyncableHook<Parser>
    get() = com.intuit.player.jvm.j2v8.host.SyncableHook(hooks.getThreadSafeObject("parser")) { Parser::class.java.getConstructor(V8Object::class.java).newInstance(it) }

  /**
   * Each value is wrapped in this package's Resolver, whose hooks are then read from the same V8
   * object.
   */
  override val resolver: SyncableHook<Resolver>
    get() = com.intuit.player.jvm.j2v8.host.SyncableHook(hooks.getThreadSafeObject("resolver")) { Resolver::class.java.getConstructor(V8Object::class.java).newInstance(it) }
}
