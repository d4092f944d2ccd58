/*
 * Lazy delegates that read intent extras or fragment arguments on first access, so they can be
 * declared as fields before the values exist. The require variants throw when extras or arguments
 * are absent.
 */
package com.intuit.iip.common

import android.app.Activity
import androidx.fragment.app.Fragment

internal inline fun <reified T> Activity.requireSerializableExtra(key: String) = lazy {
    intent.extras!!.getSerializable(key) as T
}

internal fun Activity.booleanExtra(key: String, defaultValue: Boolean) = lazy {
    intent.extras?.getBoolean(key, defaultValue) ?: defaultValue
}

internal inline fun <reified T> Fragment.requireSerializableArg(key: String) = lazy {
    requireArguments().getSerializable(key) as T
}

internal inline fun <reified T> Fragment.serializableArg(key: String) = lazy {
    // The safe cast yields null for a missing key or a value of another type.
    arguments?.getSerializable(key) as? T
}

internal fun Fragment.booleanArg(key: String, defaultValue: Boolean) = lazy {
    arguments?.getBoolean(key, defaultValue) ?: defaultValue
}
