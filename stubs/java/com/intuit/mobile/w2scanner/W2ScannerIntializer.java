// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.w2scanner;

import android.content.Context;

public class W2ScannerIntializer {
    public static void init(Context context) {
        // The stand-in engine has no template data to copy.
    }
}
