// Stand-in (player part) for J2V8's V8ScriptExecutionException: a JS error raised while running a script.
package com.eclipsesource.v8;

public class V8ScriptExecutionException extends RuntimeException {
    public V8ScriptExecutionException(String message) {
        super(message);
    }

    public V8ScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
