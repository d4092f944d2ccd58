package com.intuit.mobilelib.imagecapture;

/**
 * Marker for views that can host the image capture screen.
 */
public interface ImageCaptureViewInterface {
}
