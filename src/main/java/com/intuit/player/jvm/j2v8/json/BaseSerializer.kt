package com.intuit.player.jvm.j2v8.json

import com.intuit.player.jvm.j2v8.serialization.toJsonElement
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull

/** The JSON instances the player's serializers use. */
val json = kotlinx.serialization.json.Json {
    // Fields a Kotlin type lacks are skipped on read, and default values are still written, so JS
    // sees every field.
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * Same settings as json, with indented output.
 */
val pretty = kotlinx.serialization.json.Json(from = json) {
    prettyPrint = true
}

/** Base of the serializers of JS values: they go through JSON (JsonEncoder/JsonDecoder only). */
@OptIn(InternalSerializationApi::class)
abstract class BaseSerializer<T>(serialName: String?) : KSerializer<T> {

    /**
     * Contextual kind, named V8Value when no name is given. The error messages below use this
     * name.
     */
    override val descriptor: SerialDescriptor = buildSerialDescriptor(serialName ?: "V8Value", SerialKind.CONTEXTUAL)

    /** Serializer of the elements, for containers. */
    open val elementSerializer: KSerializer<Any>? = null

    fun deserializeException(decoder: Any): Nothing =
        throw SerializationException("${descriptor.serialName} cannot be read by ${decoder::class.simpleName}")

    /** Writes undefined, which JSON has not: as null. */
    val undefinedSerializer: KSerializer<Any?> get() = GenericSerializer

    /**
     * Only a JSON encoder can carry the JsonElement these serializers produce, so any other format
     * fails here.
     */
    protected fun Encoder.json(): JsonEncoder = this as? JsonEncoder
        ?: throw SerializationException("${descriptor.serialName} can only be written as JSON")

    protected fun Decoder.json(): JsonDecoder = this as? JsonDecoder ?: deserializeException(this)
}

/** Any Kotlin or JS value, written as its JSON form; read back as a JsonElement. */
@OptIn(InternalSerializationApi::class)
object GenericSerializer : KSerializer<Any?> {
    override val descriptor: SerialDescriptor = buildSerialDescriptor("Generic", SerialKind.CONTEXTUAL)

    override fun serialize(encoder: Encoder, value: Any?) {
        (encoder as? JsonEncoder)?.encodeJsonElement(value.toJsonElement())
            ?: throw SerializationException("Generic values can only be written as JSON")
    }

    override fun deserialize(decoder: Decoder): Any? =
        (decoder as? JsonDecoder)?.decodeJsonElement() ?: JsonNull
}
