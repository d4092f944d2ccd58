// Stand-in (player part) for J2V8's JavaCallback: Java code called from JS.
package com.eclipsesource.v8;

public interface JavaCallback {
    Object invoke(V8Object receiver, V8Array parameters);
}
