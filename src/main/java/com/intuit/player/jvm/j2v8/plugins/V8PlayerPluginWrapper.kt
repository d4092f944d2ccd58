package com.intuit.player.jvm.j2v8.plugins

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object

/** A player plugin written in JS: apply loads it into the runtime and keeps its instance. */
interface V8PlayerPluginWrapper {
    /**
     * This is a value of the runtime apply was given, so use it only with that runtime.
     */
    var instance: V8Object
    fun apply(runtime: V8)
}
