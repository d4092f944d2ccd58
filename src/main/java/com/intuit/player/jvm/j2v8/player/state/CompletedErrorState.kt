/*
 * Wraps a V8 state object for a flow that ended in error, delegating ref and execution data to the
 * shared wrappers built over the same V8Object.
 */
package com.intuit.player.jvm.j2v8.player.state

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.player.PlayerException
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.core.player.state.BaseFlowState as IBaseFlowState
import com.intuit.player.jvm.core.player.state.CompletedErrorState as ICompletedErrorState
import com.intuit.player.jvm.core.player.state.PlayerFlowExecutionData as IPlayerFlowExecutionData

public class CompletedErrorState(override val v8Object: V8Object) :
  ICompletedErrorState(),
  V8ObjectWrapper,
  IBaseFlowState by BaseFlowState(v8Object),
  IPlayerFlowExecutionData by PlayerFlowExecutionData(v8Object) {

  /**
   * Each read builds a fresh PlayerException whose message is the string form of the "error"
   * property.
   */
  override val error: PlayerException
    get() = v8Object.lock { PlayerException(this["error"].toString()) }
}
