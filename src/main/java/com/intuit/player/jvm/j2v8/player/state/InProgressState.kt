/*
 * Wraps a V8 state object for a running flow, giving read access to its current view, last view
 * update, current navigation state and result promise, and forwarding transition and evaluate
 * calls to the JS side. Each getter calls into V8 afresh, so values reflect the flow at the moment
 * of the call rather than when the wrapper was built.
 */
package com.intuit.player.jvm.j2v8.player.state

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.flow.FlowResult
import com.intuit.player.jvm.j2v8.bridge.Promise
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.emptyArgs
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.j2v8.extensions.mapToContainer
import com.intuit.player.jvm.j2v8.json.V8Serializer
import com.intuit.player.jvm.j2v8.serialization.fromV8
import com.intuit.player.jvm.j2v8.serialization.toV8
import com.intuit.player.jvm.j2v8.view.View
import kotlinx.serialization.json.JsonElement
import com.intuit.player.jvm.core.player.state.BaseFlowState as IBaseFlowState
import com.intuit.player.jvm.core.player.state.InProgressState as IInProgressState
import com.intuit.player.jvm.core.player.state.PlayerFlowExecutionData as IPlayerFlowExecutionData

public class InProgressState(override val v8Object: V8Object) :
  IInProgressState(),
  V8ObjectWrapper,
  IBaseFlowState by BaseFlowState(v8Object),
  IPlayerFlowExecutionData by PlayerFlowExecutionData(v8Object) {

  /**
   * The promise wraps the JS flowResult object and decodes its value with FlowResult.serializer.
   */
  override val flowResult: Promise<FlowResult>
    get() = Promise(v8Object.getThreadSafeObject("flowResult"), FlowResult.serializer())

  /**
   * Null when getCurrentView returns no object; otherwise the result is wrapped as a View.
   */
  override val currentView: View?
    get() = v8Object.lock { executeObjectFunction("getCurrentView", emptyArgs()) }?.mapToContainer(::View)

  override val lastViewUpdate: JsonElement
    get() {
      return v8Object.lock { with(V8Serializer) { executeObjectFunction("getLastViewUpdate", emptyArgs()).toJson() } }
    }

  /**
   * Null when getCurrentFlowState returns no object; otherwise wrapped as a NamedState.
   */
  override val currentFlowState: NamedState?
    get() = v8Object.lock { executeObjectFunction("getCurrentFlowState", emptyArgs()) }?.mapToContainer(::NamedState)

  override fun transition(transitionName: String) {
    v8Object.lock { executeJSFunction("transition", transitionName) }
  }

  /**
   * The expressions list is converted to a V8 value before it is passed to the JS evaluate
   * function.
   */
  override fun evaluate(expressions: List<String>): Any? {
    return v8Object.lock {
      // object results are converted, primitives are returned as they are
      when (val value = executeJSFunction("evaluate", toV8(expressions))) {
        is V8Object -> value.fromV8()
        else -> value
      }
    }
  }
}
