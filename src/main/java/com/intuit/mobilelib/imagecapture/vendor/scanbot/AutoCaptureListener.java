package com.intuit.mobilelib.imagecapture.vendor.scanbot;

/**
 * Auto-capture callbacks of the capture view.
 */
public interface AutoCaptureListener {
    void onAutoCaptureStatusChange(boolean enabled, boolean changed);
    boolean onAutoSnapping();
}
