package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

/**
 * Limits for the camera picture size.
 */
public class CameraParameters {
    private int cameraMaximumResolution;

    public int getCameraMaximumResolution() {
        return cameraMaximumResolution;
    }

    public void setCameraMaximumResolution(int cameraMaximumResolution) {
        this.cameraMaximumResolution = cameraMaximumResolution;
    }
}
