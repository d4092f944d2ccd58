/*
 * Wraps a Context so preference accessor functions can be called with index syntax, helper[setter]
 * = value or helper[getter], with the stored context supplied.
 */
package ca.selviza.turbotaxuniversal.appshell.utils

import android.content.Context

/**
 * Accessor for shared preferences
 */
class SharedPreferencesHelper(private val context: Context) {

    operator fun <T> set(f: (context: Context, b: T) -> Unit, b: T) {
        f(context, b)
    }

    operator fun <T> get(f: (context: Context) -> T): T {
        return f(context)
    }
}
