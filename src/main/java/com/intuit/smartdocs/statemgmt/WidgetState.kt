/*
 * Per-widget state made of input props, a synchronized sorted set of document statuses and a
 * creation timestamp.
 */
package com.intuit.smartdocs.statemgmt

import java.util.Collections
import java.util.SortedSet
import java.util.TreeSet

data class WidgetState(
    val inputProps: Map<String, Any> = emptyMap(),

    val documentStatus: SortedSet<Any> = Collections.synchronizedSortedSet(TreeSet<Any>()),
) {
    /**
     * Declared outside the constructor, so equals ignores it, and each copy() stamps a new time.
     */
    val creationDate = System.currentTimeMillis()
}
