// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.w2scanner;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;

public class W2Scanner {
    private static W2Scanner instance;
    private W2ScannerCallback callback;

    public static synchronized W2Scanner getInstance(Context context) {
        if (instance == null) {
            instance = new W2Scanner();
        }
        return instance;
    }

    public static synchronized void disposeInstance() {
        instance = null;
    }

    public void setScannerCallback(W2ScannerCallback callback) {
        this.callback = callback;
    }

    public void processImage(byte[] frame, List<PointF> polygon, int width, int height, int orientation) {
        if (callback != null) {
            callback.onW2ScanningComplete(-1, "{\"tm-found\": \"0\"}");
        }
    }
}
