package com.intuit.player.jvm.j2v8.host

import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.lock

/** A JS hook object (`tap(name, fn)`); each value it is called with goes through transform. */
class SyncableHook<T>(override val v8Object: V8Object, private val transform: (Any?) -> T) :
    com.intuit.player.jvm.core.bridge.SyncableHook<T>, V8ObjectWrapper {

    override fun tap(name: String, callback: (T?) -> Unit) {
        v8Object.lock {
            executeJSFunction("tap", name, V8Function(runtime) { _, params ->
                val value = if (params.length() > 0) params.get(0) else null
                // With no argument, or a null one, the callback gets null and transform is not
                // run. The JS function always returns null.
                callback(value?.let(transform))
                null
            })
        }
    }
}
