// Stand-in (player part) for J2V8's V8 runtime (no Linux arm64 build is served): one Rhino engine and its
// global scope; scripts and calls run in it, one thread at a time.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

public class V8 extends V8Object {
    private static final ContextFactory FACTORY = new ContextFactory();

    final ScriptableObject scope;
    private final Undefined undefined;

    private V8() {
        super(null, null);
        runtime = this;
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        undefined = new Undefined(this);
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    @Override
    Object jsValue() {
        return scope;
    }

    @Override
    public Object get(String key) {
        return call(() -> toJava(ScriptableObject.getProperty(scope, key)));
    }

    @Override
    public V8Object add(String key, Object value) {
        call(() -> {
            ScriptableObject.putProperty(scope, key, toJS(value));
            return null;
        });
        return this;
    }

    @Override
    public Object executeFunction(String name, V8Array parameters) {
        return call(() -> {
            Object function = ScriptableObject.getProperty(scope, name);
            if (!(function instanceof Function)) {
                throw new V8ScriptExecutionException("Undefined function " + name);
            }
            Object[] args = parameters != null ? parameters.toJSArray() : new Object[0];
            return toJava(((Function) function).call(Context.getCurrentContext(), scope, scope, args));
        });
    }

    public Undefined getUndefined() {
        return undefined;
    }

    public Object executeScript(String script) {
        return call(() -> toJava(Context.getCurrentContext().evaluateString(scope, script, "script", 1, null)));
    }

    public void executeVoidScript(String script) {
        executeScript(script);
    }

    public V8Object executeObjectScript(String script) {
        Object result = executeScript(script);
        // Gives null for a non-object result, where J2V8 throws V8ResultUndefined.
        return result instanceof V8Object ? (V8Object) result : null;
    }

    public String executeStringScript(String script) {
        Object result = executeScript(script);
        // Any result, such as a number or undefined, is turned into text here, where J2V8 throws
        // V8ResultUndefined unless the script yields a string.
        return result == null ? null : String.valueOf(result);
    }

    /** Runs the work in this runtime's engine on the calling thread; JS errors become V8ScriptExecutionException. */
    synchronized <T> T call(Callable<T> work) {
        // Any thread may enter, one at a time through this method's lock; a J2V8 runtime is bound
        // to its locker's thread and throws on access from another.
        Context cx = enter();
        depth++;
        try {
            T result = work.call();
            if (depth == 1) {
                // Like V8's microtask checkpoint: promise reactions run when the outermost call ends.
                cx.processMicrotasks();
            }
            return result;
        } catch (RhinoException e) {
            throw new V8ScriptExecutionException(e.details() + " (" + e.lineSource() + ")", e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new V8ScriptExecutionException(e.getMessage(), e);
        } finally {
            depth--;
            Context.exit();
        }
    }

    private int depth = 0;

    private static Context enter() {
        Context cx = FACTORY.enterContext();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }

    Scriptable newObject() {
        return call(() -> Context.getCurrentContext().newObject(scope));
    }

    Scriptable newArray() {
        return call(() -> Context.getCurrentContext().newArray(scope, 0));
    }

    /** JS value to J2V8's Java form: numbers (Integer when whole), strings, booleans, handles, undefined. */
    Object toJava(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof org.mozilla.javascript.Undefined || value == Scriptable.NOT_FOUND) {
            return undefined;
        }
        if (value instanceof Wrapper) {
            value = ((Wrapper) value).unwrap();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // The test is on magnitude, so unlike V8, -0 becomes Integer 0 and -2147483648 stays
            // Double.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= Integer.MAX_VALUE) {
                return (int) d;
            }
            return d;
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof NativeArray) {
            return new V8Array(this, (NativeArray) value);
        }
        if (value instanceof Function) {
            return new V8Function(this, (Function) value);
        }
        if (value == scope) {
            return this;
        }
        if (value instanceof Scriptable) {
            return new V8Object(this, (Scriptable) value);
        }
        return value;
    }

    /** Java value to JS: handles unwrap; lists, sets and maps become arrays and objects. */
    Object toJS(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof V8Value) {
            return ((V8Value) value).jsValue();
        }
        if (value instanceof Collection) {
            V8Array array = new V8Array(this);
            for (Object element : (Collection<?>) value) {
                array.push(element);
            }
            return array.object;
        }
        if (value instanceof Map) {
            V8Object object = new V8Object(this);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), entry.getValue());
            }
            return object.object;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Number && !(value instanceof Double)) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Scriptable) {
            return value;
        }
        return Context.javaToJS(value, scope);
    }
}
