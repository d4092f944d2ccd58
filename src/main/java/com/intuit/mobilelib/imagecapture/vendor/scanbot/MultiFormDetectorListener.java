package com.intuit.mobilelib.imagecapture.vendor.scanbot;

/**
 * Called when more than one form is seen in the camera frame.
 */
public interface MultiFormDetectorListener {
    void onMultiFormDetection();
}
