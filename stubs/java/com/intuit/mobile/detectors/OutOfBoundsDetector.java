// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.detectors;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;

public class OutOfBoundsDetector {
    private static OutOfBoundsDetector instance;
    private OutOfBoundsDetectorCallback callback;

    public static synchronized OutOfBoundsDetector getInstance(Context context) {
        if (instance == null) {
            instance = new OutOfBoundsDetector();
        }
        return instance;
    }

    public static synchronized void disposeInstance() {
        instance = null;
    }

    public void setOutOfBoundsDetectorCallback(OutOfBoundsDetectorCallback callback) {
        this.callback = callback;
    }

    public void detect(byte[] frame, List<PointF> polygon, int width, int height, int orientation) {
        if (callback != null) {
            callback.onBoundDetectionComplete(false, 0, new java.util.ArrayList(), "{}");
        }
    }
}
