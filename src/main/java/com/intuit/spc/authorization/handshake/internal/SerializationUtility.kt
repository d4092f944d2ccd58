/*
 * Converts a value to Java object-stream bytes and back, so stored items round-trip through a byte
 * array.
 */
package com.intuit.spc.authorization.handshake.internal

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** Java object-stream (de)serialization of the data store items. */
object SerializationUtility {
    @JvmStatic
    fun serialize(value: Any?): ByteArray {
        val bytes = ByteArrayOutputStream()
        // `use` closes the stream, which flushes its block buffer, before `toByteArray` runs.
        // Reading the bytes earlier could miss data.
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        return bytes.toByteArray()
    }

    @JvmStatic
    fun deserialize(bytes: ByteArray?): Any? {
        // A null array yields null without opening a stream. `serialize(null)` still produces
        // bytes, which decode back to null.
        if (bytes == null) return null
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
