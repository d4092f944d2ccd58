// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.detectors;

import java.util.ArrayList;

public interface OutOfBoundsDetectorCallback {
    void onBoundDetectionComplete(boolean outOfBound, int oobStatus, ArrayList listOfOFLS, String analyticsLog);
}
