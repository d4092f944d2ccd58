package com.dalsalio.TrustDefender.internal;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Class to read firebase token even when the firebase instance id artifact is not available.
 *
 * Note this uses reflection to read the firebase token if firebase is in the classpath of the app.
 */
class FirebaseTokenReader {
    private static final String tag = Log2.getTag(FirebaseTokenReader.class);

    @Nullable
    private static final Method getInstanceMethod;
    @Nullable
    private static final Method getTokenMethod;

    static {
        // Resolved once per class load. A missing class or method leaves the fields null, and
        // every later call then returns null without retrying.
        Class firebaseInstanceIdClass = DisplayBase.loadClass(DisplayBase.SystemClassId.FIREBASE_INSTANCE_ID);
        getInstanceMethod = DisplayBase.findMethodSafe(firebaseInstanceIdClass, "getInstance");
        getTokenMethod = DisplayBase.findMethodSafe(firebaseInstanceIdClass, "getToken");
    }

    static boolean isAvailable() {
        return getInstanceMethod != null && getTokenMethod != null;
    }

    static String fetchToken() {
        if (getInstanceMethod == null || getTokenMethod == null) {
            return null;
        }

        // getInstance is static, so no receiver is passed.
        Object firebaseInstanceIdObj = DisplayBase.invokeMethod(null, getInstanceMethod);
        if (firebaseInstanceIdObj == null) {
            return null;
        }
        // Returns null when the token is not yet available, as well as when the invocation yields
        // nothing.
        return (String) DisplayBase.invokeMethod(firebaseInstanceIdObj, getTokenMethod);
    }
}
