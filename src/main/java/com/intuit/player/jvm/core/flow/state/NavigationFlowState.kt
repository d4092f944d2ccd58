package com.intuit.player.jvm.core.flow.state

/** A state of the navigation: a VIEW (with ref and transitions) or an END (with outcome). */
data class NavigationFlowState(
    val stateType: String,
    val ref: String?,
    val transitions: Map<String, String>,
    val outcome: String?
)
