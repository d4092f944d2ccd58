package com.intuit.player.android.assets.text

import android.text.SpannedString
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking

/** An asset that is text: its value, and the flow of its values. Each has the other as default. */
interface TextLike {
    /**
     * Implementers must override at least one of these two; with neither, each default calls the
     * other without end. This one blocks the calling thread.
     */
    val processedValue: SpannedString get() = runBlocking { processedValues.first() }

    val processedValues: Flow<SpannedString> get() = flowOf(processedValue)

    object Extensions {
        /** Gives the block the text now. */
        fun TextLike.subscribe(block: (CharSequence) -> Unit) {
            block(processedValue)
        }
    }
}
