package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

/**
 * Hands each camera preview frame to the registered frame handlers.
 */
public interface PreviewBuffer {
    void addFrameHandler(FrameHandler handler);
    void removeFrameHandler(FrameHandler handler);

    interface FrameHandler {
        /**
         * @return true when the frame was consumed
         */
        boolean handleFrame(byte[] previewFrame, int width, int height, int frameOrientation);
    }
}
