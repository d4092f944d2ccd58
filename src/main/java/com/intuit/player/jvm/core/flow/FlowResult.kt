package com.intuit.player.jvm.core.flow

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** How a flow ended: the outcome of its end state and the flow's data at that time. */
@Serializable
data class FlowResult(val outcome: String, val data: JsonElement)
