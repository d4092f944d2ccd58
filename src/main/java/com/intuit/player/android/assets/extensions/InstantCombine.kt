package com.intuit.player.android.assets.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Combines Flows into a single Flow that, on every emission of any source flow, emits the list of
 * the latest values of all source flows that have emitted at least one value so far.
 */
internal inline fun <reified T> List<Flow<T>>.instantCombine(): Flow<List<T>> = channelFlow {
    // Each slot pairs an emitted flag with the latest value, so a legitimately null T is kept
    // apart from a flow that has not emitted yet.
    val pairs = Array(size) { false to (null as T?) }

    this@instantCombine.forEachIndexed { index, flow ->
        launch {
            flow.collect { value ->
                pairs[index] = true to value

                // Source order is kept, and an empty source list emits nothing.
                send(
                    pairs
                        .filter { (initialized: Boolean, _: T?) -> initialized }
                        .map { (_, value: T?) -> value as T }
                )
            }
        }
    }
}
