/*
 * Runs the font size detector on camera preview frames, at most once per 1500 ms and with at most
 * one run in flight, using the document polygon from the latest contour result. handleResult reads
 * that result's outcome to switch detection on or off and keeps the frame for the worker.
 * handleFrame starts a thread that hands the raw bytes, polygon, size and orientation to the
 * detector. The thread then clears the busy flag and the kept result. attach creates an instance
 * and adds it to a camera view's preview buffer.
 */
package com.intuit.mobilelib.imagecapture.framehandlers.font;

import android.content.Context;
import android.os.SystemClock;

import com.intuit.mobile.detectors.FontSizeDetector;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PreviewBuffer;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.doo.snap.lib.detector.DetectionResult;

/**
 * Frame handler which provides binding for Font Size Detector
 */
@Deprecated
public class FontSizeFrameHandler implements PreviewBuffer.FrameHandler,
        ContourDetectorFrameHandler.ResultHandler {

    private boolean isFontSizeDetectionEnabled = false;
    private Context context = null;

    /**
     * Guards against overlapping runs: only the caller whose compareAndSet flips it from false to
     * true starts a thread.
     */
    private AtomicBoolean isDetecting = new AtomicBoolean(false);

    private final AtomicLong scanInterval = new AtomicLong(1500);
    private long lastScan = 0;
    ContourDetectorFrameHandler.DetectedFrame detectedFrame;


    public FontSizeFrameHandler(Context context) {
        this.context = context;
    }

    public static FontSizeFrameHandler attach(ScanbotCameraView cameraView) {
        FontSizeFrameHandler frameHandler = new FontSizeFrameHandler(cameraView.getContext());
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    @Override
    public boolean handleFrame(final byte[] frame, final int width, final int height, final int frameOrientation) {
        if (!isFontSizeDetectionEnabled) {
            return false;
        }
        // With lastScan at 4000 and the clock at 5600, 1600 > 1500, so a scan is tried; at exactly
        // 1500 elapsed nothing happens because the test is strict.
        if (SystemClock.elapsedRealtime() - lastScan > scanInterval.get()) {
            lastScan = SystemClock.elapsedRealtime();
            if (isDetecting.compareAndSet(false, true)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Taking a local copy means a null written by handleResult during the run
                        // does not affect the polygon passed to the detector.
                        ContourDetectorFrameHandler.DetectedFrame current = detectedFrame;
                        if (current != null) {
                            FontSizeDetector.getInstance(context).detect(frame,
                                    current.polygon, width, height, frameOrientation);
                        }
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
        // The argument is dereferenced directly, so a null result throws here.
        DetectionResult detectionResult = detectedFrame.detectionResult;

        // OK and the two OK_BUT variants for bad angles and bad aspect ratio count as usable. Any
        // other outcome turns detection off and drops the polygon, so handleFrame returns at once
        // until a usable result arrives.
        if (detectionResult != DetectionResult.OK && detectionResult != DetectionResult.OK_BUT_BAD_ANGLES
                && detectionResult != DetectionResult.OK_BUT_BAD_ASPECT_RATIO) {
            setEnabled(false);
            this.detectedFrame = null;
        } else {
            setEnabled(true);
            this.detectedFrame = detectedFrame;
        }

        return false;
    }

    public boolean isEnabled() {
        return isFontSizeDetectionEnabled;
    }

    public void setEnabled(boolean isFontSizeDetectionEnabled) {
        this.isFontSizeDetectionEnabled = isFontSizeDetectionEnabled;
    }

}
