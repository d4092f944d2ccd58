// Stand-in (player part) for J2V8's V8Array: a handle on a Rhino array.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {

    V8Array(V8 runtime, Scriptable array) {
        super(runtime, array);
    }

    /** A new empty JS array in the runtime. */
    public V8Array(V8 runtime) {
        this(runtime, runtime.newArray());
    }

    public int length() {
        return runtime.call(() -> ((Number) ScriptableObject.getProperty(object, "length")).intValue());
    }

    public Object get(int index) {
        return runtime.call(() -> runtime.toJava(ScriptableObject.getProperty(object, index)));
    }

    public String getString(int index) {
        // Elements that are not strings give text or null in this stub, where J2V8 throws
        // V8ResultUndefined.
        Object value = get(index);
        return value == null || value instanceof V8Value ? null : String.valueOf(value);
    }

    public V8Object getObject(int index) {
        Object value = get(index);
        return value instanceof V8Object ? (V8Object) value : null;
    }

    public V8Array push(Object value) {
        runtime.call(() -> {
            ScriptableObject.putProperty(object, length(), runtime.toJS(value));
            return null;
        });
        return this;
    }

    Object[] toJSArray() {
        return runtime.call(() -> {
            int length = length();
            Object[] values = new Object[length];
            for (int i = 0; i < length; i++) {
                values[i] = ScriptableObject.getProperty(object, i);
            }
            return values;
        });
    }
}
