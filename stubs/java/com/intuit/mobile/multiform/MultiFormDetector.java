// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.multiform;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;
import java.util.Vector;

public class MultiFormDetector {
    private static MultiFormDetector instance;
    private MultiFormDetectorCallback callback;

    public static synchronized MultiFormDetector getInstance(Context context) {
        if (instance == null) {
            instance = new MultiFormDetector();
        }
        return instance;
    }

    public static synchronized void disposeInstance() {
        instance = null;
    }

    public void setMultiFormDetectorCallback(MultiFormDetectorCallback callback) {
        this.callback = callback;
    }

    public void detectForms(byte[] frame, List<PointF> polygon, int width, int height, int orientation) {
        if (callback != null) {
            callback.onMultiFormDetectionComplete(new Vector<Rect>(), "{}");
        }
    }
}
