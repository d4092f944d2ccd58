package com.intuit.mobilelib.imagecapture.vendor.scanbot;

/**
 * Called once the scanner has handled its first camera frame.
 */
public interface ScanbotInitializationListener {
    void onScanbotInitialized();
}
