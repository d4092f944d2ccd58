/*
 * Feeds camera preview frames to the multi-form detector, at most once per 1500 ms and one run at
 * a time. It only does so while the latest contour result is exactly OK. handleResult sets the
 * enabled flag and stores the result. handleFrame starts a worker thread that calls detectForms
 * with the raw frame and that result's polygon. The worker then resets the busy flag and drops the
 * stored result. attach builds an instance from a camera view's context and registers it with the
 * view's preview buffer.
 */
package com.intuit.mobilelib.imagecapture.framehandlers.multiform;

import android.content.Context;
import android.os.SystemClock;

import com.intuit.mobile.multiform.MultiFormDetector;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PreviewBuffer;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.doo.snap.lib.detector.DetectionResult;

/**
 * Frame handler which provides binding for Multi Form Detector
 */
@Deprecated
public class MultiFormFrameHandler implements PreviewBuffer.FrameHandler,
        ContourDetectorFrameHandler.ResultHandler {

    private boolean isMultFormDetectionEnabled = false;
    private Context context = null;

    /**
     * True from a successful compareAndSet in handleFrame until the worker thread finishes.
     */
    private AtomicBoolean isDetecting = new AtomicBoolean(false);

    private final AtomicLong scanInterval = new AtomicLong(1500);
    private long lastScan = 0;
    ContourDetectorFrameHandler.DetectedFrame detectedFrame;


    public MultiFormFrameHandler(Context context) {
        this.context = context;
    }

    public static MultiFormFrameHandler attach(ScanbotCameraView cameraView) {
        MultiFormFrameHandler frameHandler = new MultiFormFrameHandler(cameraView.getContext());
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    @Override
    public boolean handleFrame(final byte[] frame, final int width, final int height, final int frameOrientation) {
        if (!isMultFormDetectionEnabled) {
            return false;
        }
        // With lastScan at 2000 and the clock at 3600, 1600 > 1500, so a run may start; lastScan
        // is updated before the busy check, so a skipped attempt still restarts the 1500 ms wait.
        if (SystemClock.elapsedRealtime() - lastScan > scanInterval.get()) {
            lastScan = SystemClock.elapsedRealtime();
            if (isDetecting.compareAndSet(false, true)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Read once into a local so the null check and the polygon access see the
                        // same object.
                        final ContourDetectorFrameHandler.DetectedFrame currentFrame = detectedFrame;
                        if (currentFrame != null) {
                            MultiFormDetector.getInstance(context).detectForms(frame,
                                    currentFrame.polygon, width, height, frameOrientation);
                        }
                        isDetecting.set(false);
                        // Dropping the stored result forces a new OK result before the next run
                        // can call the detector.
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
        // Only an exact OK enables detection; every other outcome disables it and clears the
        // stored frame, so handleFrame returns immediately.
        if (detectedFrame.detectionResult == DetectionResult.OK) {
            setEnabled(true);
            this.detectedFrame = detectedFrame;
        } else {
            setEnabled(false);
            this.detectedFrame = null;
        }

        return false;
    }

    public boolean isEnabled() {
        return isMultFormDetectionEnabled;
    }

    public void setEnabled(boolean isMultFormDetectionEnabled) {
        this.isMultFormDetectionEnabled = isMultFormDetectionEnabled;
    }

}
