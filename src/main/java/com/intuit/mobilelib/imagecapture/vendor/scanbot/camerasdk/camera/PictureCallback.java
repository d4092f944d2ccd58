package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

/**
 * Receives a taken picture as JPEG bytes with its orientation in degrees.
 */
public interface PictureCallback {
    void onPictureTaken(byte[] image, int imageOrientation);
}
