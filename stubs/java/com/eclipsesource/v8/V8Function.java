// Stand-in (player part) for J2V8's V8Function: a Rhino function, or a Java callback made callable from JS.
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Function extends V8Object {

    V8Function(V8 runtime, Function function) {
        super(runtime, function);
    }

    /** A JS function that calls the Java callback with the receiver and the arguments. */
    public V8Function(V8 runtime, JavaCallback callback) {
        this(runtime, runtime.call(() -> {
            BaseFunction function = new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    V8Array parameters = new V8Array(runtime);
                    for (Object arg : args) {
                        parameters.push(runtime.toJava(arg));
                    }
                    Object receiver = runtime.toJava(thisObj);
                    return runtime.toJS(callback.invoke(receiver instanceof V8Object ? (V8Object) receiver : null, parameters));
                }
            };
            function.setParentScope(runtime.scope);
            function.setPrototype(ScriptableObject.getFunctionPrototype(runtime.scope));
            return function;
        }));
    }

    public Object call(V8Object receiver, V8Array parameters) {
        return runtime.call(() -> {
            Scriptable thisObj = receiver != null && !receiver.isUndefined() ? receiver.object : runtime.scope;
            Object[] args = parameters != null ? parameters.toJSArray() : new Object[0];
            return runtime.toJava(((Function) object).call(Context.getCurrentContext(), runtime.scope, thisObj, args));
        });
    }
}
