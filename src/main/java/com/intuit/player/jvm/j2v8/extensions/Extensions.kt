package com.intuit.player.jvm.j2v8.extensions

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value

/** Runs the block with the value's runtime held by this thread, so JS calls don't interleave. */
fun <T : V8Value, R> T.lock(block: T.() -> R): R = synchronized(runtime) { block() }

/** The object under the key, read under the lock. */
fun V8Object.getThreadSafeObject(key: String): V8Object = lock { getObject(key) ?: runtime.undefined }

/** An empty argument list for a function call in this value's runtime. */
fun V8Value.emptyArgs(): V8Array = V8Array(runtime)

/** Calls the function with the arguments (converted to JS) and no receiver. */
fun V8Function.invoke(vararg args: Any?): Any? = lock {
    // The argument array is a handle of its own and is released in finally, even when the call
    // throws.
    val parameters = V8Array(runtime)
    try {
        args.forEach { parameters.push(it) }
        // Runs inside lock, so pushing and calling do not interleave with JS calls from other
        // threads.
        call(null, parameters)
    } finally {
        parameters.release()
    }
}

/** The object wrapped by the constructor, or null when it is undefined. */
fun <T> V8Object.mapToContainer(ctor: (V8Object) -> T): T? = if (isUndefined) null else ctor(this)
