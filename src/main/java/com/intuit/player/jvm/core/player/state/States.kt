package com.intuit.player.jvm.core.player.state

import com.intuit.player.jvm.core.bridge.Promise
import com.intuit.player.jvm.core.flow.FlowResult
import com.intuit.player.jvm.core.flow.state.NavigationFlowState
import com.intuit.player.jvm.core.player.PlayerException
import com.intuit.player.jvm.core.view.View
import kotlinx.serialization.json.JsonElement

/** Common to every state of a running player. */
interface BaseFlowState {
    val ref: String?
}

/** The flow a state belongs to. */
interface PlayerFlowExecutionData {
    val flowId: String?
}

/** The flow ended with an error. */
abstract class CompletedErrorState {
    abstract val error: PlayerException
}

/** The flow reached an end state. */
abstract class CompletedSuccessState {
    abstract val flowResult: FlowResult
}

/** The flow runs: it shows a view and moves on by transitions. */
abstract class InProgressState {
    /**
     * Settles when the flow ends; then and catch attach the callbacks.
     */
    abstract val flowResult: Promise<FlowResult>
    abstract val currentView: View?
    abstract val lastViewUpdate: JsonElement
    /**
     * Null when there is no state; its value's ref is the view name AndroidPlayer puts in beacons.
     */
    abstract val currentFlowState: NamedState?
    abstract fun transition(transitionName: String)
    abstract fun evaluate(expressions: List<String>): Any?
}

/** A navigation state with its name. */
interface NamedState {
    val name: String
    val value: NavigationFlowState
}
