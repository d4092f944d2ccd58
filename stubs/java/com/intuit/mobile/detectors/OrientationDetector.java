// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.detectors;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;

public class OrientationDetector {
    private static OrientationDetector instance;
    private OrientationDetectorCallback callback;

    public static synchronized OrientationDetector getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationDetector();
        }
        return instance;
    }

    public static synchronized void disposeInstance() {
        instance = null;
    }

    public void setOrientationDetectorCallback(OrientationDetectorCallback callback) {
        this.callback = callback;
    }

    public void detect(byte[] frame, List<PointF> polygon, int width, int height, int orientation) {
        if (callback != null) {
            callback.onOrientationDetectionComplete(OrientationType.UNKNOWN, "{}");
        }
    }
}
