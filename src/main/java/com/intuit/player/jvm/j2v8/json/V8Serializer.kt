/*
 * Base for kotlinx serializers that move J2V8 values to and from JSON, with every nested
 * serializer bound to one shared V8 runtime. Decoding into an existing builder goes through
 * patchElement, which calls the subclass hooks readAll or readElement. Object, array and function
 * serializers are created lazily and reuse this instance when it already has the right type.
 * Companion extensions turn V8 values into JSON trees or text while holding the runtime lock, and
 * handle undefined values without taking the lock.
 */
package com.intuit.player.jvm.j2v8.json

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Value
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.lock
import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

@OptIn(InternalSerializationApi::class)
abstract class V8Serializer<T>(serialName: String? = null) : BaseSerializer<T>(serialName) {

    /** Bind a new serial name using the given kClass */
    constructor(kClass: KClass<*>) : this(kClass.java.name)

    /** Default serializer used when encoding elements, falls back to [V8ValueSerializer] */
    override val elementSerializer: V8Serializer<Any> by lazy { (this as? V8ValueSerializer ?: V8ValueSerializer(runtime = runtime)) as V8Serializer<Any> }

    /** Return the count of elements the receiver contains */
    open fun T.size() = 0

    /**
     * Both hooks just call deserializeException by default, so a subclass that supports patching
     * must override the hook that its decoder path uses.
     */
    protected open fun readAll(decoder: CompositeDecoder, builder: T, startIndex: Int, size: Int) { deserializeException(decoder) }
    protected open fun readElement(decoder: CompositeDecoder, index: Int, builder: T) { deserializeException(decoder) }

    protected fun readSize(decoder: CompositeDecoder) = decoder.decodeCollectionSize(descriptor)

    /**
     * Decoded elements are appended after those already in old, and old itself is mutated and
     * returned.
     */
    fun patchElement(decoder: Decoder, old: T): T {
        val size = old.size()
        decoder.beginStructure(descriptor).run {
            if (decodeSequentially()) {
                // The sequential path reads everything at once, starting at the current size, for
                // the count the decoder reports.
                readAll(this, old, size, readSize(this))
            } else {
                while (true) {
                    val index = decodeElementIndex(descriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break
                    // Indices are shifted past the existing elements: if old holds 3 items,
                    // incoming index 0 is written at 3.
                    val element = index + size
                    readElement(this, element, old)
                }
            }
            endStructure(descriptor)
        }
        return old
    }

    /**
     * A true result means undefined was already written, so the caller should skip normal
     * encoding.
     */
    internal fun encodeUndefined(encoder: Encoder, value: T): Boolean {
        if (value is V8Value && value.isUndefined) {
            undefinedSerializer.serialize(encoder, value)
            return true
        }
        return false
    }

    /** Used when accessing nested serializers */
    internal abstract val runtime: V8

    /**
     * Any new instance shares this runtime, so nested values are encoded against the same V8
     * context.
     */
    internal val objectSerializer: V8ObjectSerializer by lazy { this as? V8ObjectSerializer ?: V8ObjectSerializer(runtime) }
    internal val arraySerializer: V8ArraySerializer by lazy { this as? V8ArraySerializer ?: V8ArraySerializer(runtime) }
    internal val functionSerializer: V8FunctionSerializer by lazy { this as? V8FunctionSerializer ?: V8FunctionSerializer(runtime) }

    companion object {
        /**
         * Undefined maps to JsonNull without taking the runtime lock.
         */
        fun V8Value.toJson(): JsonElement = if (isUndefined) JsonNull else lock {
            json.encodeToJsonElement(V8ValueSerializer(runtime = runtime), this)
        }

        fun V8Value.stringify(): String = if (isUndefined) "undefined" else lock {
            json.encodeToString(V8ValueSerializer(runtime = runtime), this)
        }

        fun V8Value.prettyPrint(printer: (String) -> Unit = { println(it) }) {
            printer(if (isUndefined) "undefined" else lock {
                prettify(V8ValueSerializer(runtime = runtime))
            })
        }

        fun V8ObjectWrapper.prettyPrint(printer: (String) -> Unit = { println(it) }) {
            v8Object.prettyPrint(printer)
        }

        fun JsonElement.prettyPrint(printer: (String) -> Unit = { println(it) }) {
            printer(prettify(JsonElement.serializer()))
        }

        fun <T> T.prettyPrint(serializer: KSerializer<T> = GenericSerializer as KSerializer<T>, printer: (String) -> Unit = { println(it) }) {
            printer(prettify(serializer))
        }

        fun <T> T.prettify(serializer: KSerializer<T> = GenericSerializer as KSerializer<T>) = pretty.encodeToString(serializer, this)
    }
}
