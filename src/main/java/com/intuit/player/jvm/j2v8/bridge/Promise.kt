/*
 * Wraps a JS promise. then and catch each attach a Java-backed V8 callback through the promise's
 * own then or catch. Resolved values are decoded with the serializer. Both methods return this
 * wrapper, so chained calls attach to the same JS promise.
 */
package com.intuit.player.jvm.j2v8.bridge

import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.intuit.player.jvm.core.player.PlayerException
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.j2v8.json.json
import com.intuit.player.jvm.j2v8.serialization.fromV8
import com.intuit.player.jvm.j2v8.serialization.toJsonElement
import kotlinx.serialization.KSerializer

/** A JS promise; its value is read with the serializer. */
class Promise<T>(override val v8Object: V8Object, private val serializer: KSerializer<T>) :
    com.intuit.player.jvm.core.bridge.Promise<T>, V8ObjectWrapper {

    override fun then(block: (T) -> Unit): Promise<T> = apply {
        v8Object.lock {
            executeJSFunction("then", V8Function(runtime) { _, params ->
                val value = params.get(0)
                // V8 values are decoded directly, while primitives such as strings or numbers are
                // first turned into a JSON element.
                block(if (value is V8Value) serializer.fromV8(value) else json.decodeFromJsonElement(serializer, value.toJsonElement()))
                null
            })
        }
    }

    override fun catch(block: (Exception) -> Unit): Promise<T> = apply {
        v8Object.lock {
            // The rejection reason is turned into text, so only its string form reaches the block
            // inside a PlayerException.
            executeJSFunction("catch", V8Function(runtime) { _, params ->
                block(PlayerException(params.get(0).toString()))
                null
            })
        }
    }
}
