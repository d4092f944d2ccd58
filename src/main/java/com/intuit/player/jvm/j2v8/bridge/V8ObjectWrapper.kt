package com.intuit.player.jvm.j2v8.bridge

import com.eclipsesource.v8.V8Object

/** A Kotlin view over an object of the JS player engine. */
interface V8ObjectWrapper {
    /**
     * Use it under lock, since the runtime may be reached from several threads.
     */
    val v8Object: V8Object
}
