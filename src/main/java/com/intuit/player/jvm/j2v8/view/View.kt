/*
 * Wraps a JavaScript view object and exposes it as the core View, forwarding updates into V8 and
 * reading its hooks on demand.
 */
package com.intuit.player.jvm.j2v8.view

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject
import com.intuit.player.jvm.j2v8.extensions.lock

class View(override val v8Object: V8Object) : V8ObjectWrapper, com.intuit.player.jvm.core.view.View {
  /**
   * A new ViewHooks is built on each access.
   */
  override val hooks: com.intuit.player.jvm.core.view.View.Hooks
    get() = ViewHooks(v8Object.getThreadSafeObject("hooks"))

  override fun update(changes: Set<String>) {
    // The call runs inside lock on the V8 object.
    v8Object.lock { executeJSFunction("update", changes) }
  }
}
