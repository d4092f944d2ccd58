package com.intuit.mobilelib.imagecapture.listeners;

/**
 * Capture-state callbacks of the camera view.
 */
public interface CameraStateListener {
    void onStartCapturing();
    void onStopCapturing();
    void onCameraError();
}
