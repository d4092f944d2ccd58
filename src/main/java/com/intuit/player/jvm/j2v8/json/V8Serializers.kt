/*
 * Serializers that move JS values of one runtime through JSON. Writing uses the value's JSON form
 * from toJsonElement. Reading decodes a JsonElement and builds a fresh value with runtime.toV8.
 */
package com.intuit.player.jvm.j2v8.json

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.intuit.player.jvm.j2v8.serialization.toJsonElement
import com.intuit.player.jvm.j2v8.serialization.toV8
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Any JS value; JSON read back becomes a value of the runtime (undefined for primitives). */
class V8ValueSerializer(override val runtime: V8) : V8Serializer<V8Value>(V8Value::class) {
    override fun serialize(encoder: Encoder, value: V8Value) {
        // When encodeUndefined reports it wrote the value (returns true), nothing more is written;
        // otherwise the value's JSON form is written.
        if (!encodeUndefined(encoder, value)) encoder.json().encodeJsonElement(value.toJsonElement())
    }

    /**
     * toV8 gives plain String, Number or Boolean for JSON primitives and null for JsonNull, so
     * these become runtime.undefined, e.g. reading "abc" gives undefined.
     */
    override fun deserialize(decoder: Decoder): V8Value =
        runtime.toV8(decoder.json().decodeJsonElement()) as? V8Value ?: runtime.undefined
}

/** A JS object. */
class V8ObjectSerializer(override val runtime: V8) : V8Serializer<V8Object>(V8Object::class) {
    override fun serialize(encoder: Encoder, value: V8Object) {
        if (!encodeUndefined(encoder, value)) encoder.json().encodeJsonElement(value.toJsonElement())
    }

    /**
     * A JSON array also passes, because J2V8's V8Array is a V8Object. A primitive or null fails
     * with deserializeException.
     */
    override fun deserialize(decoder: Decoder): V8Object =
        runtime.toV8(decoder.json().decodeJsonElement()) as? V8Object ?: deserializeException(decoder)
}

/** A JS array. */
class V8ArraySerializer(override val runtime: V8) : V8Serializer<V8Array>(V8Array::class) {
    override fun serialize(encoder: Encoder, value: V8Array) {
        encoder.json().encodeJsonElement(value.toJsonElement())
    }

    /**
     * Only a JSON array builds a V8Array; an object, primitive or null fails with
     * deserializeException.
     */
    override fun deserialize(decoder: Decoder): V8Array =
        runtime.toV8(decoder.json().decodeJsonElement()) as? V8Array ?: deserializeException(decoder)
}

/** A JS function: written as null, never read. */
class V8FunctionSerializer(override val runtime: V8) : V8Serializer<V8Function>(V8Function::class) {
    override fun serialize(encoder: Encoder, value: V8Function) {
        // toJsonElement turns any V8Function into JsonNull, so this always writes null.
        encoder.json().encodeJsonElement(value.toJsonElement())
    }

    /**
     * Always throws, whatever the input.
     */
    override fun deserialize(decoder: Decoder): V8Function = deserializeException(decoder)
}
