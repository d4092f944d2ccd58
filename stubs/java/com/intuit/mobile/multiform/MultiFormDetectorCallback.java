// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.multiform;

import android.graphics.Rect;

import java.util.Vector;

public interface MultiFormDetectorCallback {
    void onMultiFormDetectionComplete(Vector<Rect> detectedForms, String analyticsLog);
}
