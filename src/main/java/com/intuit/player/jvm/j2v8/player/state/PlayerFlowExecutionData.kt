/*
 * Wraps a JS flow execution data object as the core interface. flowId is read fresh from the
 * wrapped object on each access, inside lock.
 */
package com.intuit.player.jvm.j2v8.player.state

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.core.player.state.PlayerFlowExecutionData as IPlayerFlowExecutionData

class PlayerFlowExecutionData(override val v8Object: V8Object) : IPlayerFlowExecutionData, V8ObjectWrapper {
    override val flowId: String?
        get() = v8Object.lock {
            // Null when there is no flow object or the flow is undefined; otherwise its id string.
            getObject("flow")?.let { flow ->
                try {
                    if (flow.isUndefined) null else flow.getString("id")
                } finally {
                    // The flow handle from getObject is released in finally, so it is freed
                    // whether the read returned or threw.
                    flow.release()
                }
            }
        }
}
