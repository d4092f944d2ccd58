/*
 * Wraps a V8 state object for a successfully completed flow, sharing ref and execution data with
 * the common wrappers built over the same V8Object, and converting the JS flowResult into a Kotlin
 * FlowResult on every read.
 */
package com.intuit.player.jvm.j2v8.player.state

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.flow.FlowResult
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.j2v8.serialization.fromV8
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import com.intuit.player.jvm.core.player.state.BaseFlowState as IBaseFlowState
import com.intuit.player.jvm.core.player.state.CompletedSuccessState as ICompletedSuccessState
import com.intuit.player.jvm.core.player.state.PlayerFlowExecutionData as IPlayerFlowExecutionData

public class CompletedSuccessState(override val v8Object: V8Object) :
  ICompletedSuccessState(),
  V8ObjectWrapper,
  IBaseFlowState by BaseFlowState(v8Object),
  IPlayerFlowExecutionData by PlayerFlowExecutionData(v8Object) {

  override val flowResult: FlowResult
    get() {
      return v8Object.getThreadSafeObject("flowResult").lock {
        // data is mapped by its runtime type: objects are deserialized into a JsonElement,
        // strings, numbers and booleans become JsonPrimitive values, and anything else, or an
        // object whose result is not a JsonElement, ends as JsonNull, so a missing data property
        // yields JsonNull.
        FlowResult(
          outcome = getString("outcome"),
          data = when (val data = this["data"]) {
            is V8Object -> JsonElement.serializer().fromV8(data) as? JsonElement
            is String -> JsonPrimitive(data)
            is Number -> JsonPrimitive(data)
            is Boolean -> JsonPrimitive(data)
            else -> null
          } ?: JsonNull,
        )
      }
    }
}
