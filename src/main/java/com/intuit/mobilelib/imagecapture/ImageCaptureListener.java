package com.intuit.mobilelib.imagecapture;

/**
 * Callbacks raised by the image capture screen.
 */
public interface ImageCaptureListener {
    void onImageCaptureDone(ImageData imageData);
    void onImageCaptureCancel();
    void onImageCaptureInitializationFailure(Exception e);
}
