// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.detectors;

public interface OrientationDetectorCallback {
    void onOrientationDetectionComplete(OrientationType orientation, String analyticsLog);
}
