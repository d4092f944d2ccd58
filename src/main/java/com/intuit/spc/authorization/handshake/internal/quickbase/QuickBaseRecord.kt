/*
 * Keeps record values in one map keyed by field id, filled through property delegates, and turns
 * them into fields for sending. Field binds one id and can convert non-null values to strings,
 * while FieldGroup spreads a list over several ids. The fields getter yields file fields for
 * QuickBaseFile values and text fields for others, and drops nulls.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

import kotlin.reflect.KProperty

open class QuickBaseRecord {

    /** Delegate bound to a single field id; the optional transform converts non-null values before storing. */
    protected inner class Field<T>(private val id: Int, private val transform: ((T) -> String)? = null) {

        @Suppress("unchecked_cast")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = backingFields[id] as? T

        /**
         * Assigning null stores a null entry rather than removing the id.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) =
            if (value == null || transform == null) backingFields.set(id, value) else
                backingFields.set(id, transform!!.invoke(value))
    }

    /** Delegate bound to several field ids; null entries in an assigned list are skipped. */
    protected inner class FieldGroup<T>(
        private vararg val idList: Int
    ) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): List<T?> =
            idList.map { id -> @Suppress("unchecked_cast") (backingFields[id] as? T) }

        /**
         * zip stops at the shorter side, so three ids with two values set only the first two; null
         * values leave earlier entries in place.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, valueList: List<T?>?) =
            if (valueList == null) idList.forEach { id -> backingFields.remove(id) } else idList
                .zip(valueList)
                .filter { (_, value) -> value != null }
                .forEach { (id, value) -> backingFields.set(id, value) }
    }

    private val backingFields = mutableMapOf<Int, Any?>()

    val fields: List<QuickBaseField>
        get() = backingFields.mapNotNull { (id, value) ->
            when (value) {
                is QuickBaseFile -> QuickBaseFileField(
                    id,
                    value.filename,
                    value.bytes
                )
                // Nulls assigned through Field land here and produce no field.
                null -> null
                else -> QuickBaseField(id, value.toString())
            }
        }
}
