// Stand-in (player part) for J2V8's V8Object: a handle on a Rhino object; calls run in the runtime's engine.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.List;

public class V8Object extends V8Value {
    final Scriptable object;

    V8Object(V8 runtime, Scriptable object) {
        super(runtime);
        this.object = object;
    }

    /** A new empty JS object in the runtime. */
    public V8Object(V8 runtime) {
        this(runtime, runtime.newObject());
    }

    @Override
    Object jsValue() {
        return object;
    }

    public Object get(String key) {
        return runtime.call(() -> runtime.toJava(ScriptableObject.getProperty(object, key)));
    }

    public boolean contains(String key) {
        return runtime.call(() -> ScriptableObject.hasProperty(object, key));
    }

    public String[] getKeys() {
        return runtime.call(() -> {
            List<String> keys = new ArrayList<>();
            for (Object id : object.getIds()) {
                keys.add(String.valueOf(id));
            }
            return keys.toArray(new String[0]);
        });
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null || value instanceof V8Value ? null : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    public int getInteger(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public V8Object getObject(String key) {
        Object value = get(key);
        return value instanceof V8Object ? (V8Object) value : null;
    }

    public V8Array getArray(String key) {
        Object value = get(key);
        return value instanceof V8Array ? (V8Array) value : null;
    }

    public V8Object add(String key, Object value) {
        runtime.call(() -> {
            ScriptableObject.putProperty(object, key, runtime.toJS(value));
            return null;
        });
        return this;
    }

    public Object executeFunction(String name, V8Array parameters) {
        return runtime.call(() -> {
            Object function = ScriptableObject.getProperty(object, name);
            if (!(function instanceof Function)) {
                throw new V8ScriptExecutionException("Undefined function " + name);
            }
            Object[] args = parameters != null ? parameters.toJSArray() : new Object[0];
            return runtime.toJava(((Function) function).call(Context.getCurrentContext(), runtime.scope, object, args));
        });
    }

    public Object executeJSFunction(String name, Object... parameters) {
        V8Array array = new V8Array(runtime);
        for (Object parameter : parameters) {
            array.push(parameter);
        }
        return executeFunction(name, array);
    }

    public V8Object executeObjectFunction(String name, V8Array parameters) {
        Object result = executeFunction(name, parameters);
        return result instanceof V8Object ? (V8Object) result : null;
    }

    public void executeVoidFunction(String name, V8Array parameters) {
        executeFunction(name, parameters);
    }

    public V8Object registerJavaMethod(JavaCallback callback, String name) {
        return add(name, new V8Function(runtime, callback));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof V8Object && ((V8Object) other).object == object;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(object);
    }

    @Override
    public String toString() {
        return runtime.call(() -> Context.toString(object));
    }

    /** The undefined value, as J2V8 hands it out for missing properties. */
    public static class Undefined extends V8Object {
        Undefined(V8 runtime) {
            super(runtime, null);
        }

        @Override
        Object jsValue() {
            return org.mozilla.javascript.Undefined.instance;
        }

        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        public Object get(String key) {
            return this;
        }

        @Override
        public String toString() {
            return "undefined";
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Undefined;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }
}
