/*
 * Wraps a plain Kotlin function as a LiveData Observer, passing each changed value straight to it.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import androidx.lifecycle.Observer

class LifecycleObserverAdapter<T> (private val function: (T) -> Unit): Observer<T> {
    override fun onChanged(t: T) {
        function(t)
    }
}
