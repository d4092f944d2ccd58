package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

/**
 * Resume and pause notifications of the camera view.
 */
interface CameraStateCallback {
    void onResume();
    void onPause();
}
