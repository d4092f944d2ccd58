/*
 * Builds the core NavigationFlowState from a JS flow state object. The class cannot be
 * instantiated and only offers from, which reads each field inside lock with the V8Object as
 * receiver.
 */
package com.intuit.player.jvm.j2v8.flow.state

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.j2v8.serialization.fromV8
import com.intuit.player.jvm.core.flow.state.NavigationFlowState as INavigationFlowState

class NavigationFlowState private constructor() {
    companion object {
        fun from(value: V8Object): INavigationFlowState = value.lock {
            // A missing state_type becomes an empty string, and ref and outcome are kept only when
            // they are strings. Absent or undefined transitions give an empty map; otherwise each
            // value is turned into a string, e.g. {next: "VIEW_2"} stays "VIEW_2".
            INavigationFlowState(
                stateType = getString("state_type") ?: "",
                ref = get("ref") as? String,
                transitions = getObject("transitions")?.takeUnless { it.isUndefined }?.fromV8()?.mapValues { it.value.toString() } ?: emptyMap(),
                outcome = get("outcome") as? String,
            )
        }
    }
}
