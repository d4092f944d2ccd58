/*
 * Keeps a concurrent set of listeners for subclasses to notify. Registering the same listener
 * twice stores it once, and listeners is a read-only live view over the backing set.
 */
package com.intuit.mobilelib.imagecapture.common

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseObservable<LISTENER_CLASS> {
    private val mListeners = Collections.newSetFromMap<LISTENER_CLASS>(ConcurrentHashMap<LISTENER_CLASS, Boolean>(1))

    val listeners: Set<LISTENER_CLASS>
        get() = Collections.unmodifiableSet(mListeners)

    fun registerListener(listener: LISTENER_CLASS) {
        mListeners.add(listener)
    }

    fun unregisterListener(listener: LISTENER_CLASS) {
        mListeners.remove(listener)
    }
}
