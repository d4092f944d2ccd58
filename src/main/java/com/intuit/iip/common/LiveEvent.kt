/*
 * LiveData that delivers each set value at most once to each observer. Every observer is wrapped
 * in an ObserverWrapper kept in wrappers. setValue marks all wrappers pending before LiveData
 * dispatches, and a wrapper passes a value on only while pending, clearing the flag as it does. A
 * value replayed to a new or reactivated observer finds its wrapper not pending and is dropped.
 * All calls belong on the main thread.
 */
package com.intuit.iip.common

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData for one-shot events: each value set after an observer subscribed is delivered to that
 * observer once; a configuration change or re-subscription does not deliver it again.
 */
class LiveEvent<T> : MutableLiveData<T>() {

    private val wrappers = mutableSetOf<ObserverWrapper<in T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)
        // Adding the same observer twice creates two separate wrappers, each registered with
        // LiveData.
        wrappers.add(wrapper)
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun observeForever(observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)
        wrappers.add(wrapper)
        super.observeForever(wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        // Covers a caller that passes a wrapper directly, as LiveData does when it removes a
        // lifecycle-bound observer on destroy.
        if (wrappers.remove(observer)) {
            super.removeObserver(observer)
            return
        }
        val iterator = wrappers.iterator()
        // Otherwise removes the first wrapper around the given observer. If the same observer was
        // added twice, one call removes only one of its wrappers.
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper.observer == observer) {
                iterator.remove()
                super.removeObserver(wrapper)
                break
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        // Marking must come before super.setValue, which dispatches at once to active observers.
        // An inactive observer stays pending and gets only the latest value, once, when it becomes
        // active.
        wrappers.forEach { it.newValue() }
        super.setValue(value)
    }

    private class ObserverWrapper<T>(val observer: Observer<T>) : Observer<T> {
        private var pending = false

        override fun onChanged(value: T) {
            if (pending) {
                pending = false
                observer.onChanged(value)
            }
        }

        fun newValue() {
            pending = true
        }
    }
}
