/*
 * Exposes the flow reference of a V8-backed state; ref reads the "ref" property under lock and
 * yields null when it is not a String.
 */
package com.intuit.player.jvm.j2v8.player.state

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.core.player.state.BaseFlowState as IBaseFlowState

public class BaseFlowState(override val v8Object: V8Object) : IBaseFlowState, V8ObjectWrapper {

  override val ref: String?
    get() {
      return v8Object.lock { this["ref"] as? String }
    }
}
