package com.intuit.player.jvm.j2v8.serialization

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.j2v8.json.json
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/** Reads a JS value with the serializer (through its JSON form). */
fun <T> KSerializer<T>.fromV8(value: V8Value): T = json.decodeFromJsonElement(this, value.toJsonElement())

/** A JS object as a Kotlin map (nested objects and arrays converted too). */
fun V8Object.fromV8(): Map<String, Any?> = lock { getKeys().associateWith { fromV8Value(get(it)) } }

/** A JS array as a Kotlin list. */
fun V8Array.fromV8(): List<Any?> = lock { (0 until length()).map { fromV8Value(get(it)) } }

/**
 * Functions are returned live. Arrays and objects are converted and their handles released, so
 * callers must not use those handles afterwards. Undefined becomes null.
 */
private fun fromV8Value(value: Any?): Any? = when (value) {
    is V8Function -> value
    is V8Array -> value.fromV8().also { value.release() }
    is V8Object -> (if (value.isUndefined) null else value.fromV8()).also { value.release() }
    else -> value
}

/** A Kotlin value (map, list, JSON, primitive) as a value of this runtime. */
fun V8Value.toV8(value: Any?): Any? = lock {
    // A non-string JSON primitive is tried as a boolean, then Int, then Double, so 3000000000 fits
    // no Int and becomes a Double.
    when (value) {
        // V8 values and primitives pass through unchanged. Anything not listed below falls back to
        // its string form.
        null, is V8Value, is String, is Number, is Boolean -> value
        is JsonNull -> null
        is JsonPrimitive -> if (value.isString) value.content else value.booleanOrNull ?: value.intOrNull ?: value.doubleOrNull
        is JsonArray -> V8Array(runtime).apply { value.forEach { push(toV8(it)) } }
        is JsonObject -> V8Object(runtime).apply { value.forEach { (k, v) -> add(k, toV8(v)) } }
        is Iterable<*> -> V8Array(runtime).apply { value.forEach { push(toV8(it)) } }
        is Array<*> -> V8Array(runtime).apply { value.forEach { push(toV8(it)) } }
        is Map<*, *> -> V8Object(runtime).apply { value.forEach { (k, v) -> add(k.toString(), toV8(v)) } }
        else -> value.toString()
    }
}

/** The JSON form of a JS (or plain) value; functions and undefined become null. */
fun Any?.toJsonElement(): JsonElement = when (this) {
    // V8Array must be matched before V8Object, because J2V8 arrays are objects too. Each child
    // handle read is released once it is converted.
    null, is V8Function -> JsonNull
    is V8Array -> lock { JsonArray((0 until length()).map { get(it).toJsonElementReleased() }) }
    is V8Object -> if (isUndefined) JsonNull else lock { JsonObject(getKeys().associateWith { get(it).toJsonElementReleased() }) }
    is JsonElement -> this
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> JsonObject(entries.associate { (k, v) -> k.toString() to v.toJsonElement() })
    is Iterable<*> -> JsonArray(map { it.toJsonElement() })
    else -> JsonPrimitive(toString())
}

/**
 * Releases the child handle after conversion. Only V8 values have one.
 */
private fun Any?.toJsonElementReleased(): JsonElement = toJsonElement().also { (this as? V8Value)?.release() }
