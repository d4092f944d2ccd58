/*
 * Runs the out-of-bounds detector on camera preview frames, at most one run at a time and no more
 * often than every 3000 ms, using the polygon from the latest contour result. handleResult stores
 * that result and turns detection on whatever its outcome. handleFrame then throttles and starts a
 * worker thread that passes the raw frame and the stored polygon to the detector. When the worker
 * finishes it clears both the busy flag and the stored result. attach creates an instance and
 * registers it with a camera view's preview buffer.
 */
package com.intuit.mobilelib.imagecapture.framehandlers.bounds;

import android.content.Context;
import android.os.SystemClock;

import com.intuit.mobile.detectors.OutOfBoundsDetector;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PreviewBuffer;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Frame handler which provides binding for Out of Bounds Detector
 */
@Deprecated
public class OutOfBoundsFrameHandler implements PreviewBuffer.FrameHandler,
        ContourDetectorFrameHandler.ResultHandler {

    private boolean isOutOfBoundsDetectionEnabled = false;
    private Context context = null;

    /**
     * Set while a worker thread runs; the compareAndSet in handleFrame stops a second thread from
     * starting until the worker clears it.
     */
    private AtomicBoolean isDetecting = new AtomicBoolean(false);

    /**
     * Minimum gap in milliseconds between scan attempts, measured with
     * SystemClock.elapsedRealtime().
     */
    private final AtomicLong scanInterval = new AtomicLong(3000);
    private long lastScan = 0;
    ContourDetectorFrameHandler.DetectedFrame detectedFrame;


    public OutOfBoundsFrameHandler(Context context) {
        this.context = context;
    }

    public static OutOfBoundsFrameHandler attach(ScanbotCameraView cameraView) {
        OutOfBoundsFrameHandler frameHandler = new OutOfBoundsFrameHandler(cameraView.getContext());
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    @Override
    public boolean handleFrame(final byte[] frame, final int width, final int height, final int frameOrientation) {
        if (!isOutOfBoundsDetectionEnabled) {
            return false;
        }
        // With lastScan at 10000 and the clock at 13500, 3500 > 3000, so a scan is tried; lastScan
        // moves even if a detection is still busy, so that slot is skipped.
        if (SystemClock.elapsedRealtime() - lastScan > scanInterval.get()) {
            lastScan = SystemClock.elapsedRealtime();
            if (isDetecting.compareAndSet(false, true)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The stored result is read when the thread runs, not when the frame
                        // arrived; if none was stored since the last run cleared it, no detection
                        // happens.
                        ContourDetectorFrameHandler.DetectedFrame current = detectedFrame;
                        if (current != null) {
                            OutOfBoundsDetector.getInstance(context).detect(frame,
                                    current.polygon, width, height, frameOrientation);
                        }
                        // Clearing the result means each run needs a fresh handleResult before the
                        // next one does any work.
                        isDetecting.set(false);
                        detectedFrame = null;
                    }
                });
                thread.start();
            }
        }
        return false;
    }

    @Override
    public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
        // Detection is enabled for every result, whatever its detection outcome.
        setEnabled(true);
        this.detectedFrame = detectedFrame;
        return false;
    }

    public boolean isEnabled() {
        return isOutOfBoundsDetectionEnabled;
    }

    public void setEnabled(boolean isOutOfBoundsDetectionEnabled) {
        this.isOutOfBoundsDetectionEnabled = isOutOfBoundsDetectionEnabled;
    }

}
