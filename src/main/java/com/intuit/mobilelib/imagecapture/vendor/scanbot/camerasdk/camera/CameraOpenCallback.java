package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

/**
 * Called when the camera has been opened.
 */
public interface CameraOpenCallback {
    CameraOpenCallback NULL = new CameraOpenCallback() {
        @Override
        public void onCameraOpened() {
        }
    };

    void onCameraOpened();
}
