/*
 * Wraps a V8 object holding a named navigation state, reading its name and value from V8 on each
 * access.
 */
package com.intuit.player.jvm.j2v8.player.state

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.flow.state.NavigationFlowState
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.core.player.state.NamedState as INamedState

public class NamedState(override val v8Object: V8Object) : INamedState, V8ObjectWrapper {

  override val name: String
    get() = v8Object.lock { getString("name") }

  override val value: NavigationFlowState
    get() = v8Object.lock {
      // The value object is converted through the j2v8 NavigationFlowState.from factory, which
      // differs from the core NavigationFlowState type imported above.
      getObject("value").let { com.intuit.player.jvm.j2v8.flow.state.NavigationFlowState.from(it) }
    }

  public override fun toString(): String = (name to value).toString()
}
