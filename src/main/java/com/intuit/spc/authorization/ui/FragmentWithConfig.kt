/*
 * Base fragment that holds a Parcelable configuration, saves it under the "config" key and
 * restores it after recreation, and inflates the layout id a subclass supplies.
 */
package com.intuit.spc.authorization.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class FragmentWithConfig<T : Parcelable> : BaseAuthorizationClientActivityFragment() {
    lateinit var fragmentConfig: T
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when restoring; on first creation fragmentConfig stays unset until a subclass
        // assigns it, and reading it earlier throws.
        savedInstanceState?.let {
            @Suppress("UNCHECKED_CAST")
            fragmentConfig = savedInstanceState.getParcelable<T>("config")
                    ?: throw NullPointerException("null cannot be cast to non-null type T")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("config", fragmentConfig)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of zero or below yields no view.
        return if (fragmentLayout > 0) {
            inflater.inflate(fragmentLayout, container, false)
        }
        else {
            null
        }
    }

    protected abstract val fragmentLayout: Int
}
