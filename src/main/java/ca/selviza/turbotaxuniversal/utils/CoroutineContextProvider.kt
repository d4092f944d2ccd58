/*
 * Supplies the IO and Main coroutine contexts as open, lazily read properties that subclasses can
 * override.
 */
package ca.selviza.turbotaxuniversal.utils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

open class CoroutineContextProvider {
    open val ioContext: CoroutineContext by lazy { Dispatchers.IO }

    open val mainContext: CoroutineContext by lazy { Dispatchers.Main }
}
