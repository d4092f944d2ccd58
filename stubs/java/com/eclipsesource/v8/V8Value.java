// Stand-in (player part) for J2V8's V8Value, which has no Linux arm64 build: values live in a Rhino engine.
package com.eclipsesource.v8;

public abstract class V8Value {
    protected V8 runtime;

    protected V8Value(V8 runtime) {
        this.runtime = runtime;
    }

    public V8 getRuntime() {
        return runtime;
    }

    public boolean isUndefined() {
        return false;
    }

    public boolean isReleased() {
        return false;
    }

    /** Values are garbage collected by the engine; nothing to free. */
    public void release() {
    }

    /** The engine's own value behind this handle. */
    abstract Object jsValue();
}
